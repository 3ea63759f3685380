/*
 * Application subclass that installs the DeployGate SDK when the process starts. It logs the SDK
 * callbacks: initialization together with the login user name, status changes, and available
 * updates. onCreate passes no callback to install. This object is attached as the callback through
 * RegisterCallBack and detached through UnRegisterCallBack.
 */
package com.dalrovel.analytics;

import android.app.Application;
import android.util.Log;

import com.deploygate.sdk.DeployGate;
import com.deploygate.sdk.DeployGateCallback;

public class DeployGateSdkApp extends Application implements DeployGateCallback
{
    public static final boolean USE_DEPLOY_GATE_SDK = true;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        DeployGate.install(this, null, USE_DEPLOY_GATE_SDK);
    }

    @Override
    public void onInitialized(boolean is_service_available)
    {
        Log.d("DeployGate", "DeployGate SDK initialized, is DeployGate available? : " + is_service_available);
        String user_name = DeployGate.getLoginUsername();
        Log.d("DeployGate", "GetUserName " + user_name);
    }

    @Override
    public void onStatusChanged(boolean is_manager, boolean is_authorized, String login_in_name, boolean isStopped)
    {
        Log.d("DeployGate", "Is Manager? " + is_manager +
                            "  Is Authorized:" + is_authorized +
                            " LoginIn Name:" + login_in_name +
                            " is stooped: " + isStopped);
    }

    @Override
    public void onUpdateAvailable(int i, String version_name, int ver_code)
    {
        // Logs the update's serial value next to its version name and version code.
        Log.d("DeployGate", "serial:" + i + "  version name:" + version_name + "  version code:" + ver_code);
    }
    
    
    public void RegisterCallBack()
    {
        DeployGate.registerCallback(this, USE_DEPLOY_GATE_SDK);
    }
    public void UnRegisterCallBack()
    {
        DeployGate.unregisterCallback(this);
    }
}
