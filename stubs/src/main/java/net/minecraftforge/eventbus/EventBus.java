// Stand-in for Forge's event bus: handlers found by @SubscribeEvent, called by event type.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EventBus {
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /**
     * Takes the object's public methods marked @SubscribeEvent whose one parameter is an event.
     */
    public void register(Object target) {
        // A Class passed here gives no handlers, whereas Forge registers its static methods; wrong
        // signatures are skipped silently.
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1
                && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                this.handlers.add(new Handler(target, method));
            }
        }
    }

    public void post(Event event) {
        // No priorities or cancellation: handlers run in registration order.
        for (Handler handler : this.handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                handler.call(event);
            }
        }
    }

    private record Handler(Object target, Method method) {
        void call(Event event) {
            try {
                this.method.invoke(this.target, event);
            } catch (InvocationTargetException exception) {
                if (exception.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (exception.getCause() instanceof Error error) {
                    throw error;
                }
                throw new IllegalStateException(exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
