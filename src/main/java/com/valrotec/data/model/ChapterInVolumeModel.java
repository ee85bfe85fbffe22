/*
 * Holds one chapter's row data as a Serializable bean: an id, a name, a word count, last-update
 * text and five flags, all set through the full constructor or the setters and read back through
 * getters. equals and hashCode both cover all nine fields, so two instances are equal only when
 * every field matches, and toString prints them all for logging.
 */
package com.valrotec.data.model;

import java.io.Serializable;

public class ChapterInVolumeModel implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
	 * compatible; changing it makes previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = 2426739339246693295L;
	private String cid;
	private String chapterName;
	private int    wordCount;
	private String lastUpdate;

	private boolean isDraft;
	private boolean isVip;
	private boolean isPublishAtTime;
	private boolean isCheck;
	private boolean isShowHanderView;

	public ChapterInVolumeModel()
	{
		super();
	}

	/**
	 * Assignments run in a different order than the parameters, but each value goes to its
	 * same-named field, so callers only need to match the parameter order.
	 */
	public ChapterInVolumeModel(String cid, String chapterName, int wordCount, String lastUpdate, boolean isDraft, boolean isVip, boolean isPublishAtTime, boolean isCheck, boolean isShowHanderView)
	{
		super();
		this.cid = cid;
		this.isVip = isVip;
		this.isCheck = isCheck;
		this.isDraft = isDraft;
		this.wordCount = wordCount;
		this.lastUpdate = lastUpdate;
		this.chapterName = chapterName;
		this.isPublishAtTime = isPublishAtTime;
		this.isShowHanderView = isShowHanderView;
	}

	/**
	 * Strings are compared null-safely: two nulls match, and null against non-null does not; a
	 * difference in any of the nine fields returns false.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if( this == obj ) return true;
		if( obj == null ) return false;
		if( getClass() != obj.getClass() ) return false;
		ChapterInVolumeModel other = (ChapterInVolumeModel) obj;
		if( chapterName == null )
		{
			if( other.chapterName != null ) return false;
		}
		else if( !chapterName.equals(other.chapterName) ) return false;
		if( cid == null )
		{
			if( other.cid != null ) return false;
		}
		else if( !cid.equals(other.cid) ) return false;
		if( isCheck != other.isCheck ) return false;
		if( isDraft != other.isDraft ) return false;
		if( isPublishAtTime != other.isPublishAtTime ) return false;
		if( isShowHanderView != other.isShowHanderView ) return false;
		if( isVip != other.isVip ) return false;
		if( lastUpdate == null )
		{
			if( other.lastUpdate != null ) return false;
		}
		else if( !lastUpdate.equals(other.lastUpdate) ) return false;
		if( wordCount != other.wordCount ) return false;
		return true;
	}

	public String getChapterName()
	{
		return chapterName;
	}

	public String getCid()
	{
		return cid;
	}

	public String getLastUpdate()
	{
		return lastUpdate;
	}

	public int getWordCount()
	{
		return wordCount;
	}

	/**
	 * Mixes the same nine fields as equals, so equal objects share a hash; the 1231/1237 pair
	 * matches Boolean.hashCode. Because setters change these fields, an instance mutated while
	 * held in a HashSet or used as a HashMap key stays filed under its old hash.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((chapterName == null) ? 0 : chapterName.hashCode());
		result = prime * result + ((cid == null) ? 0 : cid.hashCode());
		result = prime * result + (isCheck ? 1231 : 1237);
		result = prime * result + (isDraft ? 1231 : 1237);
		result = prime * result + (isPublishAtTime ? 1231 : 1237);
		result = prime * result + (isShowHanderView ? 1231 : 1237);
		result = prime * result + (isVip ? 1231 : 1237);
		result = prime * result + ((lastUpdate == null) ? 0 : lastUpdate.hashCode());
		result = prime * result + wordCount;
		return result;
	}

	public boolean isCheck()
	{
		return isCheck;
	}

	public boolean isDraft()
	{
		return isDraft;
	}

	public boolean isPublishAtTime()
	{
		return isPublishAtTime;
	}

	public boolean isShowHanderView()
	{
		return isShowHanderView;
	}

	public boolean isVip()
	{
		return isVip;
	}

	public void setChapterName(String chapterName)
	{
		this.chapterName = chapterName;
	}

	public void setCheck(boolean isCheck)
	{
		this.isCheck = isCheck;
	}

	public void setCid(String cid)
	{
		this.cid = cid;
	}

	public void setDraft(boolean isDraft)
	{
		this.isDraft = isDraft;
	}

	public void setLastUpdate(String lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}

	public void setPublishAtTime(boolean isPublishAtTime)
	{
		this.isPublishAtTime = isPublishAtTime;
	}

	public void setShowHanderView(boolean isShowHanderView)
	{
		this.isShowHanderView = isShowHanderView;
	}

	public void setVip(boolean isVip)
	{
		this.isVip = isVip;
	}

	public void setWordCount(int wordCount)
	{
		this.wordCount = wordCount;
	}

	@Override
	public String toString()
	{
		// Null fields print as the literal text "null".
		return "ChapterInVolumeModel [cid=" + cid + ", chapterName=" + chapterName + ", wordCount=" + wordCount + ", lastUpdate=" + lastUpdate + ", isDraft=" + isDraft + ", isVip=" + isVip + ", isPublishAtTime=" + isPublishAtTime + ", isCheck=" + isCheck + ", isShowHanderView=" + isShowHanderView + "]";
	}
}
