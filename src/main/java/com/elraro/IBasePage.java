/*
 * Declares the lifecycle-style callbacks and click handler a page provides, plus a TAG constant
 * holding the simple name of this interface.
 */
package com.elraro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public interface IBasePage {

	public final static String TAG = IBasePage.class.getSimpleName();

	public void onCreate(Bundle savedInstanceState);

	public void onActivityCreated(Bundle savedInstanceState);

	public void onAttach(Activity activity);

	public void onDestroyView();

	public void onDetach();

	public void onClick(View v);
}
