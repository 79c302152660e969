/*
 * Single entry point for one SDK action; LinkZaloPayHelper implements it and reports every outcome
 * through the passed listener.
 */
package vn.weldalia.interfaces;

import android.app.Activity;

import vn.weldalia.listeners.ZPAbstractListener;
import vn.weldalia.sdk.models.BaseModel;
import vn.weldalia.sdk.Environment;

public interface BusinessHelper {
    void execute(Activity activity, Environment environment, BaseModel model, ZPAbstractListener listener);
}
