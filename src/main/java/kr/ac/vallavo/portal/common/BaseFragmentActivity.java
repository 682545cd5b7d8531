/*
 * Logs on each resume, always with the base class name rather than the running subclass.
 */
package kr.ac.vallavo.portal.common;

import androidx.fragment.app.FragmentActivity;

import kr.ac.vallavo.portal.common.yutil.Yfunction;

public class BaseFragmentActivity extends FragmentActivity {
	
    @Override
    protected void onResume() {
        super.onResume();
        Yfunction.Log(""+BaseFragmentActivity.class.getName());
    }
	
}
