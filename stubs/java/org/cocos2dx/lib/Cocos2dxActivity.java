/* Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: it only gives its
 * subclass a content view (where the engine would put its GL surface) to add views to. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}
}
