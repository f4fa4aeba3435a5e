// Stand-in for the LikeButton library's listener (com.github.jd-alexander:LikeButton, not served): told when a tap likes or unlikes.
package com.like;

public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
