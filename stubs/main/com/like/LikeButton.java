// Stand-in for the LikeButton library's view (com.github.jd-alexander:LikeButton, not served): a star that a tap toggles.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LikeButton extends ImageView {

    private boolean liked;
    private OnLikeListener likeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
        // A tap toggles the state and tells the listener.
        setOnClickListener(v -> {
            setLiked(!liked);
            if (likeListener != null) {
                if (liked) {
                    likeListener.liked(this);
                } else {
                    likeListener.unLiked(this);
                }
            }
        });
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
        showState();
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener listener) {
        likeListener = listener;
    }

    private void showState() {
        setImageResource(liked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }
}
