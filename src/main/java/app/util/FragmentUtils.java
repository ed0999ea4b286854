/*
 * Helpers that replace the fragment in a container and, when the swap is not stacked, empty the
 * back stack first.
 */
package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtils {
    public static void popAllBackStack(FragmentManager fragmentManager)
    {
        // The count is re-read on each pass while it shrinks. With 4 entries, passes i=0 and i=1
        // pop two, and the loop stops at i=2 with two entries left. The inclusive pop below then
        // clears those.
        for(int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStackImmediate();
        }

        if (fragmentManager.getBackStackEntryCount() > 0) {
            // pop whatever is still left on the back stack
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void replaceFragment(Fragment fragment, boolean bAddToStack, String sTag, FragmentManager fragmentManager, int fragmentId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(fragmentId, fragment, sTag);

        if (bAddToStack) {
            fragmentTransaction.addToBackStack(sTag);
        } else {
            // The stack is emptied before this transaction commits, so the new fragment becomes
            // the root with no entry to go back to.
            popAllBackStack(fragmentManager);
        }

        fragmentTransaction.commit();
    }
}
