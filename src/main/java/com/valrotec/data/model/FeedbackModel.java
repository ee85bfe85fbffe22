/*
 * Carries one feedback entry: a boxed id, a replied flag, the user name, time text, an image path
 * and the content text, filled by the full constructor or by setters. equals and hashCode compare
 * all six fields with null-safe checks, and toString dumps them for logging.
 */
package com.valrotec.data.model;

import java.io.Serializable;

public class FeedbackModel implements Serializable
{
	private static final long serialVersionUID = -5102243931707597784L;
	/**
	 * This is a boxed Integer, so an entry may have no id; getFeedbackId can then return null, and
	 * unboxing that into an int throws NullPointerException.
	 */
	private Integer           feedbackId;
	/**
	 * Read with isReply() and written with setReply(), the bean naming pattern for a boolean
	 * property.
	 */
	private boolean           isReply;

	private String userName;
	/**
	 * Kept as plain text; nothing here parses or checks the time format.
	 */
	private String feedbackTime;
	private String feedbackImagePath;
	private String feedbackContent;

	/**
	 * Leaves every field null and isReply false until setters run.
	 */
	public FeedbackModel()
	{

	}

	public FeedbackModel(Integer feedbackId, boolean isReply, String userName, String feedbackTime, String feedbackImagePath, String feedbackContent)
	{
		super();
		this.feedbackId = feedbackId;
		this.isReply = isReply;
		this.userName = userName;
		this.feedbackTime = feedbackTime;
		this.feedbackImagePath = feedbackImagePath;
		this.feedbackContent = feedbackContent;
	}

	/**
	 * Ids compare by Integer.equals, which compares values and not references. null matches only
	 * null, the same rule used for each String field.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if( this == obj ) return true;
		if( obj == null ) return false;
		if( getClass() != obj.getClass() ) return false;
		FeedbackModel other = (FeedbackModel) obj;
		if( feedbackContent == null )
		{
			if( other.feedbackContent != null ) return false;
		}
		else if( !feedbackContent.equals(other.feedbackContent) ) return false;
		if( feedbackId == null )
		{
			if( other.feedbackId != null ) return false;
		}
		else if( !feedbackId.equals(other.feedbackId) ) return false;
		if( feedbackImagePath == null )
		{
			if( other.feedbackImagePath != null ) return false;
		}
		else if( !feedbackImagePath.equals(other.feedbackImagePath) ) return false;
		if( feedbackTime == null )
		{
			if( other.feedbackTime != null ) return false;
		}
		else if( !feedbackTime.equals(other.feedbackTime) ) return false;
		if( isReply != other.isReply ) return false;
		if( userName == null )
		{
			if( other.userName != null ) return false;
		}
		else if( !userName.equals(other.userName) ) return false;
		return true;
	}

	public String getFeedbackContent()
	{
		return feedbackContent;
	}

	public Integer getFeedbackId()
	{
		return feedbackId;
	}

	public String getFeedbackImagePath()
	{
		return feedbackImagePath;
	}

	public String getFeedbackTime()
	{
		return feedbackTime;
	}

	public String getUserName()
	{
		return userName;
	}

	/**
	 * Covers the same six fields as equals. A null field adds 0 and isReply adds the
	 * Boolean.hashCode pair 1231/1237. Changing a field through a setter changes the hash.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((feedbackContent == null) ? 0 : feedbackContent.hashCode());
		result = prime * result + ((feedbackId == null) ? 0 : feedbackId.hashCode());
		result = prime * result + ((feedbackImagePath == null) ? 0 : feedbackImagePath.hashCode());
		result = prime * result + ((feedbackTime == null) ? 0 : feedbackTime.hashCode());
		result = prime * result + (isReply ? 1231 : 1237);
		result = prime * result + ((userName == null) ? 0 : userName.hashCode());
		return result;
	}

	public boolean isReply()
	{
		return isReply;
	}

	public void setFeedbackContent(String feedbackContent)
	{
		this.feedbackContent = feedbackContent;
	}

	public void setFeedbackId(Integer feedbackId)
	{
		this.feedbackId = feedbackId;
	}

	public void setFeedbackImagePath(String feedbackImagePath)
	{
		this.feedbackImagePath = feedbackImagePath;
	}

	public void setFeedbackTime(String feedbackTime)
	{
		this.feedbackTime = feedbackTime;
	}

	public void setReply(boolean isReply)
	{
		this.isReply = isReply;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * Absent fields print as the literal "null".
	 */
	@Override
	public String toString()
	{
		return "FeedbackModel [feedbackId=" + feedbackId + ", isReply=" + isReply + ", userName=" + userName + ", feedbackTime=" + feedbackTime + ", feedbackImagePath=" + feedbackImagePath + ", feedbackContent=" + feedbackContent + "]";
	}
}
