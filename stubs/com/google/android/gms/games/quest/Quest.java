/*
 * Stand-in for Play Games' Quest (not served by any registry here): a quest that a run gives the
 * Quests stand-in, with its current milestone. The state values are Play Games' published ones.
 */
package com.google.android.gms.games.quest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike Play Games, where Quest and Milestone are interfaces that the service fills in, this is a
 * plain class built from four values, and writeToParcel and CREATOR carry them in the order quest
 * id, name, state, milestone id.
 */
public class Quest implements Parcelable {
	public static final int STATE_UPCOMING = 1;
	public static final int STATE_OPEN = 2;
	public static final int STATE_ACCEPTED = 3;
	public static final int STATE_COMPLETED = 4;

	private final String mQuestId;
	private final String mName;
	private final int mState;
	private final Milestone mMilestone;

	public Quest(String questId, String name, int state, String milestoneId) {
		mQuestId = questId;
		mName = name;
		mState = state;
		mMilestone = new Milestone(milestoneId);
	}

	public String getQuestId() {
		return mQuestId;
	}

	public String getName() {
		return mName;
	}

	public int getState() {
		return mState;
	}

	public Milestone getCurrentMilestone() {
		return mMilestone;
	}

	public static class Milestone {
		private final String mMilestoneId;

		Milestone(String milestoneId) {
			mMilestoneId = milestoneId;
		}

		public String getMilestoneId() {
			return mMilestoneId;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mQuestId);
		out.writeString(mName);
		out.writeInt(mState);
		out.writeString(mMilestone.getMilestoneId());
	}

	public static final Creator<Quest> CREATOR = new Creator<Quest>() {
		public Quest createFromParcel(Parcel in) {
			return new Quest(in.readString(), in.readString(), in.readInt(), in.readString());
		}

		public Quest[] newArray(int size) {
			return new Quest[size];
		}
	};
}
