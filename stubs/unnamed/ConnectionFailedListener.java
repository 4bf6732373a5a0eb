// Stand-in for Play services' OnConnectionFailedListener: told of a failed connection.
package unnamed;

public interface ConnectionFailedListener {
    void onConnectionFailed(ConnectionStatus result);
}
