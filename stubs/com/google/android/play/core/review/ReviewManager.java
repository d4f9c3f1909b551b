// Stand-in for Play In-App Review (a store service, not rebuilt here): the review flow is offered and
// completes at once; as on Play, the app learns nothing of what the player did.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
