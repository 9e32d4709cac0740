/*
 * Uploads one document for the signed-in user through the API, then opens the document list from
 * the drawer and checks its two rows. The uploaded document shows its expiry date, ID number and
 * option, while the other document hides all three.
 */
package com.jalnoria.eber.drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnoria.eber.DocumentActivity;
import com.jalnoria.eber.R;
import com.jalnoria.eber.api.ApiClient;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DocumentTest extends DrawerTestBase {
    @Test
    public void showsExpiryIdNumberAndOptionWhereTheyApply() throws Exception {
        // Form fields are given as name/value pairs, and each value is wrapped by
        // ApiClient.toStringBody; the document id is the user id plus "-d1".
        Map<String, RequestBody> form = new HashMap<>();
        String[] values = {"user_id", preferences.getUserId(), "token", preferences.getToken(),
                "document_id", preferences.getUserId() + "-d1", "expired_date", "2030-05-17", "unique_code", "DL-42"};
        for (int i = 0; i < values.length; i += 2) {
            form.put(values[i], ApiClient.toStringBody(values[i + 1]));
        }
        // Null is passed for the file part, so only the form fields are sent.
        call(api.uploadUserDocument(null, form));
        // Drawer position 4 opens the document screen.
        DocumentActivity screen = openFromDrawer(4, DocumentActivity.class);
        RecyclerView documents = list(screen, R.id.rcvDocuments, 2);
        View required = row(documents, 0), other = row(documents, 1);
        assertEquals("ID proof", text(required, R.id.tvDocumentTittle));
        // The stored date 2030-05-17 is shown reformatted as day, month name and year.
        assertEquals("Expires on 17 May 2030", text(required, R.id.tvExpireDate));
        assertEquals("ID number: DL-42", text(required, R.id.tvIdNumber));
        assertTrue(shown(required, R.id.tvOption));
        assertEquals("Address proof", text(other, R.id.tvDocumentTittle));
        // For the row without an upload, visibility is checked rather than text.
        assertFalse(shown(other, R.id.tvExpireDate));
        assertFalse(shown(other, R.id.tvIdNumber));
        assertFalse(shown(other, R.id.tvOption));
    }
}
