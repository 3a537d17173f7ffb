/*
 * Subclasses FileProvider so getFProtoUri can turn a file into a content Uri under the
 * "at.dorvimex.ProDApp.fproto" authority, kept in fileUri.
 */
package at.dorvimex.ProDApp;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FProtoProvider extends FileProvider {
    public Uri fileUri;

    public void getFProtoUri(Context context, File fprotoFile) {
        fileUri = FileProvider.getUriForFile(context, "at.dorvimex.ProDApp.fproto", fprotoFile);
    }
}
