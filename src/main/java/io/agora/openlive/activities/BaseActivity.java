package io.agora.openlive.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.dorvolio.common.AppActivityManager;

import io.agora.openlive.engine.EngineConfig;
import io.agora.openlive.engine.EngineEventHandler;
import io.agora.openlive.service.IArgoraServiceImp;
import io.agora.openlive.stats.StatsManager;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the call screens: hands out the engine, its config and the stats manager that
 * IArgoraServiceImp keeps for the whole process. Handlers registered through this screen are
 * removed again when it is destroyed, so a closed call never hears a later call's events.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final List<EngineEventHandler> registeredHandlers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit();
    }

    /**
     * Called at the end of onCreate of this class, before the subclass body runs.
     */
    protected void onInit() {
    }

    protected IArgoraServiceImp agoraService() {
        return (IArgoraServiceImp) ServiceLocator.getService(IArgoraService.class);
    }

    protected RtcEngine rtcEngine() {
        return agoraService().rtcEngine();
    }

    protected EngineConfig config() {
        return agoraService().engineConfig();
    }

    protected StatsManager statsManager() {
        return agoraService().statsManager();
    }

    protected void registerEventHandler(EngineEventHandler handler) {
        if (!registeredHandlers.contains(handler)) {
            registeredHandlers.add(handler);
        }
        agoraService().registerEventHandler(handler);
    }

    protected void removeEventHandler(EngineEventHandler handler) {
        registeredHandlers.remove(handler);
        agoraService().removeEventHandler(handler);
    }

    /**
     * Drops the activity from the app's activity stack.
     */
    protected void removeActivity(Activity activity) {
        if (!AppActivityManager.getInstance().isStackEmpty()) {
            AppActivityManager.getInstance().removeActivity(activity);
        }
    }

    @Override
    protected void onDestroy() {
        for (EngineEventHandler handler : new ArrayList<>(registeredHandlers)) {
            removeEventHandler(handler);
        }
        super.onDestroy();
    }
}
