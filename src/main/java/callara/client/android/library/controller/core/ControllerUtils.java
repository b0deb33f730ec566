package callara.client.android.library.controller.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The controllers a screen or window started, so that closing it can drop all their listeners.
 */
public class ControllerUtils {

    private final List<Controller> mControllers = new ArrayList<Controller>();

    public synchronized Controller registController(Controller controller) {
        if (controller != null) {
            mControllers.add(controller);
        }
        return controller;
    }

    public synchronized void clearAllControllerListener() {
        for (Controller controller : mControllers) {
            controller.clearListener();
        }
        mControllers.clear();
    }
}
