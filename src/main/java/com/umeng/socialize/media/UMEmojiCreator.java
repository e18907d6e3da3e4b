/*
 * Rebuilds UMEmoji objects from a Parcel: the untyped Parcelable.Creator methods delegate to typed
 * helpers that call UMEmoji's Parcel constructor or allocate an array.
 */
package com.umeng.socialize.media;

import android.os.Parcel;
import android.os.Parcelable;

// Parcelable creator that rebuilds UMEmoji instances from a Parcel.
class UMEmojiCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createEmoji(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newEmojiArray(size);
    }

    public UMEmoji createEmoji(Parcel parcel) {
        return new UMEmoji(parcel);
    }

    public UMEmoji[] newEmojiArray(int size) {
        // Every slot starts out null.
        return new UMEmoji[size];
    }
}
