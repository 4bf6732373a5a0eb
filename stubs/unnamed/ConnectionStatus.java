// Stand-in for Play services' ConnectionResult: the error code of a connection, 0 on success.
package unnamed;

public class ConnectionStatus {
    public final int errorCode;

    public ConnectionStatus(int errorCode) {
        this.errorCode = errorCode;
    }
}
