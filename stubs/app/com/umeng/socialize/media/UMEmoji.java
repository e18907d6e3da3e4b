// Stand-in for Umeng social's UMEmoji: a Parcelable emoji picture reference, rebuilt by UMEmojiCreator.
package com.umeng.socialize.media;

import android.os.Parcel;
import android.os.Parcelable;

public class UMEmoji implements Parcelable {
	public static final Parcelable.Creator CREATOR = new UMEmojiCreator();

	String url;

	UMEmoji(Parcel in) {
		url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(url);
	}
}
