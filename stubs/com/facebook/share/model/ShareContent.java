// Stand-in for the Facebook SDK's ShareContent: the base of the contents that ShareDialog hands to
// the Facebook app; each writes its fields as the request's extras.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    public abstract void writeTo(Bundle extras);
}
