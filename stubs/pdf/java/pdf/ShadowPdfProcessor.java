/*
 * Stand-in for the PDF engine that the host (Robolectric 4.18.1) lacks: it has no PdfRenderer shadow,
 * ParcelFileDescriptor.detachFd fails on the JVM (FileDescriptor.getOwnerId$ is missing) and pdfium's natives answer
 * nothing. Registered for every Robolectric run of the project in robolectric.properties (shadows=). It stands in for
 * PdfRenderer's PdfProcessor loading only: it reads the document the app opened, takes the descriptor over as detachFd
 * would, and gives its pages' count and sizes from the file; the rest of PdfRenderer runs as it is, so the pages it
 * renders stay blank (nothing is drawn).
 */
package pdf;

import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfDocumentProxy;
import android.os.ParcelFileDescriptor;
import android.util.CloseGuard;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {
    @RealObject private Object processor;
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        byte[] pdf = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        Matcher page = Pattern.compile("/Type\\s*/Page\\b[^>]*/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)")
                .matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        while (page.find()) {
            pages.add(new int[] {Integer.parseInt(page.group(1)), Integer.parseInt(page.group(2))});
        }
        ReflectionHelpers.setField(input, "mClosed", true);
        ReflectionHelpers.<CloseGuard>getField(input, "mGuard").close();
        ReflectionHelpers.setField(processor, "mPdfDocument", ReflectionHelpers.callConstructor(PdfDocumentProxy.class,
                ClassParameter.from(long.class, 1L), ClassParameter.from(int.class, pages.size())));
    }

    @Implementation
    protected int getPageWidth(int index) {
        return pages.get(index)[0];
    }

    @Implementation
    protected int getPageHeight(int index) {
        return pages.get(index)[1];
    }
}
