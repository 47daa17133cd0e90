package com.rentavio.guidecoc.models;

import android.os.Parcelable;

/**
 * A basic data model that just takes care of implementing the {@link Parcelable} interface.
 */
abstract class BaseModel implements Parcelable
{

    /**
     * Do not override - implementation of the {@link Parcelable} interface
     */
    @Override
    public int describeContents()
    {
        // Returns 0 because these parcels never hold file descriptors.
        return 0;
    }

}
