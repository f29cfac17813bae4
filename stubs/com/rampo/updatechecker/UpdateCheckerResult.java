// Stand-in for the UpdateChecker library's result interface (not served by the registries): the
// callbacks the app's activities implement.
package com.rampo.updatechecker;

public interface UpdateCheckerResult {
    void foundUpdateAndShowIt(String storeVersion, String url);

    void foundUpdateAndDontShowIt(String storeVersion, String url);

    void returnUpToDate(String storeVersion, String url);

    void returnMultipleApksPublished();

    void returnNetworkError();

    void returnAppUnpublished();

    void returnStoreError();
}
