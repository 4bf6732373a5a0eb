// Stand-in for Play services basement's BaseGmsClient.ConnectionProgressReportCallbacks: told how a service binding went.
package unnamed;

public interface ConnectionReportCallback {
    void onReportServiceBinding(ConnectionStatus result);
}
