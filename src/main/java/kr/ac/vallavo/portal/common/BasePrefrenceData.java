/*
 * Subclasses implement saving and deleting their own stored data through a Context.
 */
package kr.ac.vallavo.portal.common;

import android.content.Context;

public abstract class BasePrefrenceData {
	public abstract void savePreferece(Context context);
	public abstract void deletePreferece(Context context);
}
