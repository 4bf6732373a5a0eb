package unnamed;

import android.os.Binder;

import de.kai_morich.shared.SerialService;

/** What SerialService.onBind returns: the service itself, for clients in this process. */
public class SerialBinder extends Binder {
    public final SerialService service;

    public SerialBinder(SerialService service) {
        this.service = service;
    }
}
