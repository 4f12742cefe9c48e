/*
 * Forwards each click on a view to one shared Listener, together with the source id fixed when
 * this wrapper was made.
 */
package com.valmero.prometronome.login.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    /**
     * Set once in the constructor; every click passes this same id to the listener.
     */
    final int mSourceId;
    public OnClickListener(Listener mListener, int mSourceId) {
        this.mListener = mListener;
        this.mSourceId = mSourceId;
    }
    @Override
    public void onClick(android.view.View v) {
        mListener._internalCallbackOnClick(mSourceId, v);
    }

    public interface Listener {
        void _internalCallbackOnClick(int sourceId, android.view.View v);
    }
}
