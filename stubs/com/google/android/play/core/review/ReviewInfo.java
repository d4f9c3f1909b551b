// Stand-in for Play In-App Review (a store service, not rebuilt here): the review flow is offered and
// completes at once; as on Play, the app learns nothing of what the player did.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
