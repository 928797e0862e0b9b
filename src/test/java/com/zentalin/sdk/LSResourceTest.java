/*
 * Checks that LSResource, after init with the application, answers the ids that
 * Resources.getIdentifier finds by name, and that they work: the layout inflates with its exit
 * view, and the string resolves.
 */
package com.zentalin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LSResourceTest {

	@Test
	public void gettersResolveTheNamedResourcesOfTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		// The getters read from the application given here, so init must come first.
		LSResource.init(app);
		assertEquals(app.getResources().getIdentifier("ls_loginbase720", "layout", app.getPackageName()),
				LSResource.getLayout_ls_loginbase720());
		View base = LayoutInflater.from(app).inflate(LSResource.getLayout_ls_loginbase720(), null);
		assertNotNull(base.findViewById(LSResource.getID_loginbase_exit()));
		assertEquals("账号不能为空", app.getString(LSResource.getString_ls_input_account_not_null()));
	}
}
