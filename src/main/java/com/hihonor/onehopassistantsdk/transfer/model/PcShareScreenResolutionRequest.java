/*
 * Screen sharing resolution request that carries no fields. write puts nothing into the parcel,
 * and the CREATOR ignores its source and returns a new empty request. Only the type value 258
 * identifies it.
 */
package com.hihonor.onehopassistantsdk.transfer.model;

import com.hihonor.onehopassistantsdk.transfer.parcel.Parcelable;
import com.hihonor.onehopassistantsdk.transfer.parcel.Parceler;

/**
 * PC screen sharing resolution request.
 */
public class PcShareScreenResolutionRequest extends Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<PcShareScreenResolutionRequest> CREATOR =
            new Parcelable.Creator<PcShareScreenResolutionRequest>() {
                @Override
                public PcShareScreenResolutionRequest createFromParcel(Parceler source) {
                    return new PcShareScreenResolutionRequest();
                }
            };
    @Override
    public int getType() {
        return 258;
    }

    @Override
    public void write(Parceler dest) {
    }
}
