/*
 * Holds one chapter as a mutable bean: its own id and the ids of its neighbouring chapters, author
 * details, the chapter name and text, and two further strings, all set and read through plain
 * accessors. The only derived value is getLength, which measures the text in encoded bytes rather
 * than characters. Equality and hashing cover all eleven fields, so changing any field through a
 * setter changes both.
 */
package com.valrotec.data.model;

public class Book
{
	private String bid;
	private String cid;
	/**
	 * The previous and next chapter ids are stored exactly as given; nothing here checks that they
	 * exist or that they differ from cid.
	 */
	private String preCid;
	private String nextCid;
	private String authorSay;
	private String authorName;
	private String chapterName;
	private String chapterContent;
	private String authorCoverUrl;
	private String lastPageBegin;
	private String lastUpdateTime;

	public String getBid()
	{
		return bid;
	}

	public void setBid(String bid)
	{
		this.bid = bid;
	}

	public String getCid()
	{
		return cid;
	}

	public void setCid(String cid)
	{
		this.cid = cid;
	}

	public String getPreCid()
	{
		return preCid;
	}

	public void setPreCid(String preCid)
	{
		this.preCid = preCid;
	}

	public String getNextCid()
	{
		return nextCid;
	}

	public void setNextCid(String nextCid)
	{
		this.nextCid = nextCid;
	}

	public String getAuthorSay()
	{
		return authorSay;
	}

	public void setAuthorSay(String authorSay)
	{
		this.authorSay = authorSay;
	}

	public String getAuthorName()
	{
		return authorName;
	}

	public void setAuthorName(String authorName)
	{
		this.authorName = authorName;
	}

	public String getChapterName()
	{
		return chapterName;
	}

	public void setChapterName(String chapterName)
	{
		this.chapterName = chapterName;
	}

	public String getChapterContent()
	{
		return chapterContent;
	}

	public void setChapterContent(String chapterContent)
	{
		this.chapterContent = chapterContent;
	}

	public String getAuthorCoverUrl()
	{
		return authorCoverUrl;
	}

	public void setAuthorCoverUrl(String authorCoverUrl)
	{
		this.authorCoverUrl = authorCoverUrl;
	}

	public String getLastPageBegin()
	{
		return lastPageBegin;
	}

	public void setLastPageBegin(String lastPageBegin)
	{
		this.lastPageBegin = lastPageBegin;
	}

	/**
	 * Length of the content in bytes of the default charset, the unit of every reading offset.
	 */
	public int getLength()
	{
		// String.getBytes() with no argument encodes in the platform default charset, so the count
		// depends on that charset: "abc" gives 3 everywhere, while a character that takes three
		// bytes in UTF-8 counts as 3 under a UTF-8 default. Null and empty content both give 0,
		// and the whole text is encoded again on every call.
		return chapterContent == null ? 0 : chapterContent.getBytes().length;
	}

	public String getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime)
	{
		this.lastUpdateTime = lastUpdateTime;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		Book other = (Book) obj;
		if (authorCoverUrl == null)
		{
			if (other.authorCoverUrl != null)
			{
				return false;
			}
		}
		else if (!authorCoverUrl.equals(other.authorCoverUrl))
		{
			return false;
		}
		if (authorName == null)
		{
			if (other.authorName != null)
			{
				return false;
			}
		}
		else if (!authorName.equals(other.authorName))
		{
			return false;
		}
		if (authorSay == null)
		{
			if (other.authorSay != null)
			{
				return false;
			}
		}
		else if (!authorSay.equals(other.authorSay))
		{
			return false;
		}
		if (bid == null)
		{
			if (other.bid != null)
			{
				return false;
			}
		}
		else if (!bid.equals(other.bid))
		{
			return false;
		}
		if (chapterContent == null)
		{
			if (other.chapterContent != null)
			{
				return false;
			}
		}
		else if (!chapterContent.equals(other.chapterContent))
		{
			return false;
		}
		if (chapterName == null)
		{
			if (other.chapterName != null)
			{
				return false;
			}
		}
		else if (!chapterName.equals(other.chapterName))
		{
			return false;
		}
		if (cid == null)
		{
			if (other.cid != null)
			{
				return false;
			}
		}
		else if (!cid.equals(other.cid))
		{
			return false;
		}
		if (lastPageBegin == null)
		{
			if (other.lastPageBegin != null)
			{
				return false;
			}
		}
		else if (!lastPageBegin.equals(other.lastPageBegin))
		{
			return false;
		}
		if (lastUpdateTime == null)
		{
			if (other.lastUpdateTime != null)
			{
				return false;
			}
		}
		else if (!lastUpdateTime.equals(other.lastUpdateTime))
		{
			return false;
		}
		if (nextCid == null)
		{
			if (other.nextCid != null)
			{
				return false;
			}
		}
		else if (!nextCid.equals(other.nextCid))
		{
			return false;
		}
		if (preCid == null)
		{
			if (other.preCid != null)
			{
				return false;
			}
		}
		else if (!preCid.equals(other.preCid))
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		// Folds each field into the running result with the usual multiply-by-31 step, in the same
		// field order as equals, with nulls adding 0. An instance whose fields are all null still
		// hashes to 31 to the eleventh power, wrapped to int. Because the hash reads mutable
		// fields, a Book changed after it was put into a hash-based collection can no longer be
		// found there.
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((authorCoverUrl == null) ? 0 : authorCoverUrl.hashCode());
		result = (prime * result) + ((authorName == null) ? 0 : authorName.hashCode());
		result = (prime * result) + ((authorSay == null) ? 0 : authorSay.hashCode());
		result = (prime * result) + ((bid == null) ? 0 : bid.hashCode());
		result = (prime * result) + ((chapterContent == null) ? 0 : chapterContent.hashCode());
		result = (prime * result) + ((chapterName == null) ? 0 : chapterName.hashCode());
		result = (prime * result) + ((cid == null) ? 0 : cid.hashCode());
		result = (prime * result) + ((lastPageBegin == null) ? 0 : lastPageBegin.hashCode());
		result = (prime * result) + ((lastUpdateTime == null) ? 0 : lastUpdateTime.hashCode());
		result = (prime * result) + ((nextCid == null) ? 0 : nextCid.hashCode());
		result = (prime * result) + ((preCid == null) ? 0 : preCid.hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		// The full chapter text is included, so the output can be as long as the chapter itself.
		return "ChapterInfoModel [bid=" + bid + ", cid=" + cid + ", preCid=" + preCid + ", nextCid=" + nextCid
				+ ", authorSay=" + authorSay + ", authorName=" + authorName + ", chapterName=" + chapterName
				+ ", chapterContent=" + chapterContent + ", authorCoverUrl=" + authorCoverUrl + ", lastPageBegin="
				+ lastPageBegin + ", lastUpdateTime=" + lastUpdateTime + "]";
	}

}
