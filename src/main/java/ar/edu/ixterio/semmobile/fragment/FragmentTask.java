/*
 * Package-private contract whose one method hands its implementer a Boolean running flag.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.support.annotation.Keep;

@Keep
interface FragmentTask {
    void setRunning(Boolean running);
}
