/*
 * Bundles a session's user info and path manager into one Parcelable. fromSession copies both
 * references from a SessionSource, writeToParcel writes them in a fixed order, and CREATOR
 * rebuilds the object through the private Parcel constructor.
 */
package com.evleno.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.evleno.model.SPUserInfo;
import com.evleno.storage.PathManager;

import app.ui.SessionSource;

/**
 * Parcelable holder for the user's basic details - user info and paths.
 */
public final class BasicUserData implements Parcelable
{
	public SPUserInfo userInfo;
	public PathManager pathManager;

	/**
	 * The platform calls this to rebuild instances from a Parcel and to allocate typed arrays of
	 * them.
	 */
	public static final Creator<BasicUserData> CREATOR = new Creator()
	{
		@Override
		public BasicUserData createFromParcel(Parcel in)
		{
			return new BasicUserData(in);
		}

		@Override
		public BasicUserData[] newArray(int size)
		{
			return new BasicUserData[size];
		}
	};

	public static final BasicUserData fromSession(SessionSource source)
	{
		return new BasicUserData(source.getUserInfo(), source.getPathManager());
	}

	private BasicUserData(SPUserInfo userInfo, PathManager pathManager)
	{
		this.userInfo = userInfo;
		this.pathManager = pathManager;
	}

	// Hidden marshalling constructor
	private BasicUserData(Parcel in)
	{
		// Reads must follow the order used in writeToParcel (user info, then path manager), or
		// each field would receive the other's data.
		userInfo = in.readParcelable(SPUserInfo.class.getClassLoader());
		pathManager = in.readParcelable(PathManager.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeParcelable(userInfo, 0);
		out.writeParcelable(pathManager, flags);
	}
}
