// Stand-in for the Flutter embedding (the host that loads these plug-ins; no registry serves it).
// The engine's side of the host: it attaches plug-ins of both embeddings, hands activity and
// permission results to every registered listener, and creates platform views from the
// registered factories.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformPlugin;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine implements ActivityPluginBinding, PlatformViewRegistry {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformChannel platformChannel = new PlatformChannel(dartExecutor);
    private final ArrayList<FlutterPlugin> plugins = new ArrayList<>();
    private final ArrayList<PluginRegistry.ActivityResultListener> activityResultListeners = new ArrayList<>();
    private final ArrayList<PluginRegistry.RequestPermissionsResultListener> permissionsResultListeners = new ArrayList<>();
    private final HashMap<String, PlatformViewFactory> viewFactories = new HashMap<>();
    private final HashMap<Integer, PlatformView> views = new HashMap<>();
    private Activity activity;

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformChannel getPlatformChannel() {
        return platformChannel;
    }

    /** Attaches the host activity, with the engine's clipboard handler, to the plug-ins. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        new PlatformPlugin(activity, platformChannel);
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(this);
            }
        }
    }

    /** A configuration change: the plug-ins leave the old activity and attach to its successor. */
    public void reattachToActivity(Activity activity) {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
            }
        }
        this.activity = activity;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onReattachedToActivityForConfigChanges(this);
            }
        }
    }

    /** Adds a plug-in of the current embedding, attaching it to the engine and the activity. */
    public void addPlugin(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, dartExecutor, this));
        if (activity != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(this);
        }
    }

    /** The registrar that a plug-in of the old embedding registers with. */
    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        return new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public Context context() {
                return context;
            }

            @Override
            public Context activeContext() {
                return activity != null ? activity : context;
            }

            @Override
            public BinaryMessenger messenger() {
                return dartExecutor;
            }

            @Override
            public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                FlutterEngine.this.addActivityResultListener(listener);
                return this;
            }

            @Override
            public PluginRegistry.Registrar addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                FlutterEngine.this.addRequestPermissionsResultListener(listener);
                return this;
            }
        };
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    @Override
    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        permissionsResultListeners.add(listener);
    }

    /** Hands the result to every listener; true when any of them took it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
            handled = listener.onActivityResult(requestCode, resultCode, data) || handled;
        }
        return handled;
    }

    /** Hands the result to every listener; true when any of them took it. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (PluginRegistry.RequestPermissionsResultListener listener : new ArrayList<>(permissionsResultListeners)) {
            handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
        }
        return handled;
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (viewFactories.containsKey(viewTypeId)) {
            return false;
        }
        viewFactories.put(viewTypeId, factory);
        return true;
    }

    /** The Dart side's creation of a platform view of a registered type. */
    public PlatformView createPlatformView(String viewType, int id, Object creationParams) {
        PlatformView view = viewFactories.get(viewType).create(activity, id, creationParams);
        views.put(id, view);
        return view;
    }

    /** The Dart side's disposal of a platform view. */
    public void disposePlatformView(int id) {
        PlatformView view = views.remove(id);
        if (view != null) {
            view.dispose();
        }
    }
}
