/*
 * Plain holder for a profile's id, its name and its locked-app count, as filled in by
 * DatabaseHandler.getProfileModelList and shown by ProfileSpinnerAdapter.
 */
package com.jalderel.thebestapplocker.model;

/**
 * A profile row, with the number of apps locked under it.
 */
public class ProfileModel {

    private int profileId;
    private String profileName;
    /**
     * This is the number of distinct locked packages at the time of the query. Later locking does
     * not update it.
     */
    private int lockedAppCount;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public int getLockedAppCount() {
        return lockedAppCount;
    }

    public void setLockedAppCount(int lockedAppCount) {
        this.lockedAppCount = lockedAppCount;
    }
}
