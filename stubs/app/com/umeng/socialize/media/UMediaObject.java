// Stand-in for Umeng social's UMediaObject: what can be set as the media of a share.
package com.umeng.socialize.media;

public interface UMediaObject {
}
