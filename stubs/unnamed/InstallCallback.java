// Stand-in for profileinstaller's ProfileInstaller.DiagnosticsCallback, without the diagnostic's arguments: told how a profile install went.
package unnamed;

public interface InstallCallback {
    void onDiagnosticReceived();

    void onResultReceived(int result, Object data);
}
