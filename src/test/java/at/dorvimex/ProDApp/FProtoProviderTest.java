/*
 * Writes a protocol file into the data folder, asks FProtoProvider for its content URI and reads
 * the file back through the content resolver, comparing every byte.
 */
package at.dorvimex.ProDApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import at.dorvimex.ProDApp.globals.GlobalMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FProtoProviderTest {

    @Test
    public void protocolFileIsReadThroughItsContentUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File protocol = new File(((GlobalMethods) context).AppDataFolder, "Protokoll.txt");
        byte[] content = "Protokoll 16.12.2026".getBytes(StandardCharsets.UTF_8);
        Files.write(protocol.toPath(), content);

        FProtoProvider provider = new FProtoProvider();
        // The test takes the result from the provider's public fileUri field, not from a return
        // value.
        provider.getFProtoUri(context, protocol);

        assertEquals("content", provider.fileUri.getScheme());
        assertEquals("at.dorvimex.ProDApp.fproto", provider.fileUri.getAuthority());
        // This read only succeeds when a provider with that authority is registered for the app,
        // so it goes through the provider rather than the file path.
        try (InputStream in = context.getContentResolver().openInputStream(provider.fileUri)) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }
}
