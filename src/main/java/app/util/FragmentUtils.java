package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.m_2;
import androidx.fragment.app.v_2;

public class FragmentUtils {
    public static void popAllBackStack(m_2 fragmentManager)
    {
        // The bound is re-read on every pass, so the loop count depends on how the stack size
        // changes while iterating.
        for(int i = 0; i < fragmentManager.m0(); i++) {
            fragmentManager.a1();
        }

        if (fragmentManager.m0() > 0) {
            // pop whatever is still left on the back stack
            fragmentManager.Z0(null, 1);
        }
    }

    /**
     * When bAddToStack is false, the back stack is popped before this transaction is committed, so
     * the replacement starts without earlier entries.
     */
    public static void replaceFragment(Fragment fragment, boolean bAddToStack, String sTag, m_2 fragmentManager, int fragmentId) {
        v_2 fragmentTransaction = fragmentManager.n();
        fragmentTransaction.p(fragmentId, fragment, sTag);

        if (bAddToStack) {
            fragmentTransaction.g(sTag);
        } else {
            popAllBackStack(fragmentManager);
        }

        fragmentTransaction.h();
    }
}
