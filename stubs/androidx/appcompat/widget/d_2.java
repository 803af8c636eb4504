// Stand-in for the renamed class d_2 (the appcompat library holds no such class): an animator
// listener, one object per (target, kind), the kind picking what the animation's end does for the
// object that creates it:
//   4 (OnboardingAnimationFragment): the finished animation reports the step done, once, as a tap
//     on the screen does (ViewClickDispatcher kind 24);
//   8 (ScrollDependentFabBehavior): the finished show or hide animation is released;
//   5 (the expand arrow's rotation of CommunityMessagesLinearFragment) and 7 (PregnancyTrackerView)
//     act on no event.
package androidx.appcompat.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.zennezo.ui.fragment.OnboardingAnimationFragment;
import com.zennezo.ui.view.ScrollDependentFabBehavior;

public final class d_2 extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;

    public d_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 4: {
                OnboardingAnimationFragment fragment = (OnboardingAnimationFragment) target;
                if (!fragment.isFinishReported) {
                    fragment.isFinishReported = true;
                    if (fragment.session != null) {
                        fragment.session.showMessage(fragment.getTag());
                    }
                }
                break;
            }
            case 8:
                ((ScrollDependentFabBehavior) target).offsetAnimator = null;
                break;
            default:
                break;
        }
    }
}
