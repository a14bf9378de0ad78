/*
 * Represents a file service group with a numeric id, a relative id string and its member names.
 * Members arrive either as a ready list through setUsers or as whitespace-split tokens through
 * setUsersWithStrings, which rejoins brace-wrapped names that contained spaces. Jackson writes the
 * concrete class name into an "@class" property so the right subtype is restored on reading.
 */
package com.zennoro.inform.data.file;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDFsGroup extends TPDBaseObject
{
	private static final long serialVersionUID = 1L;
	private long groupID = -1;
	private String relativeID = null;
	private List<String> users = null;

	/**
	 * Gets the group id.
	 *
	 * @return the group id
	 */
	public long getGroupID()
	{
		return groupID;
	}

	/**
	 * Sets the group id.
	 *
	 * @param gid the new group id
	 */
	public void setGroupID(long gid)
	{
		this.groupID = gid;
	}

	/**
	 * Gets the relative id.
	 *
	 * @return the relative id
	 */
	public String getRelativeID()
	{
		return relativeID;
	}

	/**
	 * Sets the relative id.
	 *
	 * @param rid the new relative id
	 */
	public void setRelativeID(String rid)
	{
		this.relativeID = rid;
	}

	/**
	 * Gets the users.
	 *
	 * @return the users
	 */
	public List<String> getUsers()
	{
		return users;
	}

	/**
	 * Sets the users.
	 *
	 * @param users the new users
	 */
	public void setUsers(List<String> users)
	{
		// A null or empty list is stored as null, and a non-empty one is copied.
		if (users == null || users.isEmpty())
		{
			this.users = null;
		}
		else
		{
			this.users = new ArrayList<String>();
			for (String user : users)
			{
				this.users.add(user);
			}
		}
	}
	
	/**
	 * Tokens such as ["{Domain", "Users}", "bob"] become ["Domain Users", "bob"]: a token that
	 * opens a brace without closing it starts a pending name, and later tokens are joined with
	 * single spaces until one ends with a brace. A name still open at the end is dropped, and an
	 * empty input gives an empty list, not null as setUsers would.
	 */
	public void setUsersWithStrings(List<String> members)
	{
		List<String> usrs = null;
		
		if (members != null)
		{
			usrs = new ArrayList<String>();
			boolean partial = false;
			String user = "";
			
			for (String s : members)
			{
				if (s.startsWith("{"))
				{
					if (s.endsWith("}"))
					{
						// A self-contained "{x}" yields "x".
						user = s.substring(1, s.length() - 1);
						
					}
					else
					{
						user = s.substring(1);
						partial = true;
					}
				}
				else
				{
					if (partial)
					{
						user = user + " " + s;
						if (user.endsWith("}"))
						{
							user = user.substring(0, user.indexOf("}"));
							partial = false;
						}
					}
					else
					{
						user = s;
					}
				}
				
				// Only whole names are added; while partial is true the pending text waits for
				// more tokens.
				if (!partial)
					usrs.add(user);
				
			}
			
			
		}
		
		this.users = usrs;
	}
	
	public boolean equalProperties(final Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		
		if (!(obj instanceof TPDFsGroup))
		{
			return false;
		}
		
		// Base properties are checked first, then group id, relative id and members.
		if (!super.equalProperties(obj))
		{
			return false;
		}
		
		final TPDFsGroup other = (TPDFsGroup) obj;
		
		if (this.groupID != other.groupID)
		{
			return false;
		}
		if (!Objects.equals(this.relativeID, other.relativeID))
		{
			return false;
		}
		
		if (!TPDCompareUtil.equalsString(this.users, other.users))
		{
			return false;
		}
		
		
		return true;
	}
	
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		
		buf.append("\nFsGroup{");
		buf.append("groupname="+getName()+"; groupid="+getGroupID()+"; relid="+getRelativeID());
		buf.append("; users="+getUsers());
		buf.append("; ID="+getID()+"; UID="+getUID()+"; parentUID="+getParentUID()+"; arrayUID="+getArrayUID());
		buf.append("}");
		
		return buf.append("\n").toString();
	}
}
