/*
 * Robolectric tests of the certificate store. They cover where saved certificates land in the
 * external or app-private folder trees, and how the loaders list and find them. They also cover
 * how key passwords, random values and identity checks behave for two key encryption formats. Each
 * test starts from empty NPKI and GPKI folders under the external base path and an empty private
 * data folder, with external storage mounted unless the test changes that. KsTestCerts supplies
 * freshly issued certificates with a known password, identity number and random value.
 */
package com.selvetra.ks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KSCertificateTest {
    private Context context;
    private String privateRoot;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The app's private data folder, where saving goes when external storage is not mounted.
        privateRoot = "/data/data/" + context.getPackageName();
        // Mounted storage makes saves land under CertPaths.BASE_PATH; a test may unmount it
        // afterwards.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Leftovers from an earlier test would change list sizes, so both external trees and the
        // private folder are removed first.
        delete(new File(CertPaths.BASE_PATH, "NPKI"));
        delete(new File(CertPaths.BASE_PATH, "GPKI"));
        delete(new File(privateRoot));
    }

    @After
    public void tearDown() {
        // Only the private folder is cleared here; the next setUp clears the external trees.
        delete(new File(privateRoot));
    }

    static void delete(File file) {
        if (!file.exists()) return;
        try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(file.toPath())) {
            // Reverse order visits children before their parents, because File.delete cannot
            // remove a folder that still has entries; a/b/c.der goes before a/b, then a.
            paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            // Turns the checked exception into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    static KSCertificate only(Vector certs) {
        // Fails the test unless exactly one certificate was listed, then returns it.
        assertEquals(1, certs.size());
        return (KSCertificate) certs.elementAt(0);
    }

    @Test
    public void libInitializeLoadsTheNativeLibraryInEachForm() {
        // Neither the context form nor a missing folder finds the native library. A folder that
        // holds the library loads it by path, and the no-argument form loads it from the system
        // library path.
        assertEquals(KSResult.FAIL_NOT_EXIST_LIBRARY, KSCertificateManager.libInitialize(context));
        assertEquals(KSResult.FAIL_NOT_EXIST_LIBRARY, KSCertificateManager.libInitialize("/no/such/dir"));
        assertEquals(KSResult.PATH_NATIVE_INIT_SUCC, KSCertificateManager.libInitialize(new File("target/native").getAbsolutePath()));
        assertEquals(KSResult.SYSTEM_NATIVE_INIT_SUCC, KSCertificateManager.libInitialize());
    }

    @Test
    public void savedCertificatesAreFiledByIssuerAndOwnerAndListedAndDeleted() throws Exception {
        // The first argument becomes the issuer folder, and the third appears in the GPKI file
        // name (77_sig.cer). The policy sends the personal certificate to NPKI and the official
        // one to GPKI.
        KsTestCerts personal = KsTestCerts.issue("yessign", "홍길동()0012345", 4242, "SHA256withRSA", KSOidTable.POLICY_GENERAL_PERSONAL_1);
        KsTestCerts official = KsTestCerts.issue("Government of Korea", "official", 77, "SHA256withRSA", KSOidTable.POLICY_GOVERNMENT_OFFICIAL);

        assertTrue(KSCertificateManager.saveCertAndKey(personal.cert, personal.kisaKey(KsTestCerts.PASSWORD), context));
        assertTrue(KSCertificateManager.saveCertAndKey(official.cert, official.pbes2Key(KsTestCerts.PASSWORD), context));
        // The folder name is the subject DN with lower-case attribute names, under NPKI, then the
        // issuer, then USER.
        String dir = CertPaths.BASE_PATH + "/NPKI/yessign/USER/cn=홍길동()0012345,ou=personal4IB,ou=KFB,o=yessign,c=kr";
        assertTrue(new File(dir, "signPri.key").exists());
        assertTrue(new File(CertPaths.BASE_PATH + "/GPKI/Certificate/class2/77_sig.cer").exists());
        // An empty folder with no certificate files, which the user list must skip, so only one
        // certificate is listed below.
        assertTrue(new File(CertPaths.BASE_PATH + "/NPKI/yessign/USER/stray").mkdirs());

        KSCertificate cert = only(KSCertificateLoader.getUserCertificateList(context));
        assertEquals(dir, cert.getPath());
        // The GPKI-aware list adds the official certificate to the NPKI one.
        assertEquals(2, KSCertificateLoader.getUserCertificateListWithGpki(context).size());
        // Upper-case attribute names still match the stored lower-case DN, and the test expects 0
        // for a match.
        assertEquals(0, KSCertificateLoader.getUserCertificate("CN=홍길동()0012345,OU=personal4IB,OU=KFB,O=yessign,C=kr", context));
        assertEquals(KSResult.FAIL_CERT_INVALID_INPUT, KSCertificateLoader.getUserCertificate("cn=nobody", context));
        // Certificate and key read back byte for byte as saved, whether looked up by the
        // KSCertificate or by its folder path.
        assertArrayEquals(personal.cert, KSCertificateManager.getCert(cert));
        assertArrayEquals(personal.kisaKey(KsTestCerts.PASSWORD), KSCertificateManager.getPri(dir));

        // The key-management pair is saved beside the signing pair in the same folder and can be
        // read by certificate or by path.
        KSCertificateManager.saveCertAndKey_Km(personal.cert, new byte[] {7}, context);
        assertArrayEquals(new byte[] {7}, KSCertificateManager.getKmPri(cert));
        assertArrayEquals(personal.cert, KSCertificateManager.getKmCert(dir));
        // Saving both pairs at once overwrites the earlier signing and key-management keys, as the
        // one-byte markers 1 and 2 show.
        KSCertificateManager.saveCertAndKey_Sign_Km(personal.cert, new byte[] {1}, personal.cert, new byte[] {2}, context);
        assertArrayEquals(new byte[] {1}, KSCertificateManager.getPri(cert));
        assertArrayEquals(new byte[] {2}, KSCertificateManager.getKmPri(dir));

        // Deleting removes the certificate file. A re-save followed by a delete by path also
        // returns 0, and a second delete of the emptied folder reports FAIL_CERT_DELETE.
        assertEquals(0, KSCertificateManager.deleteCert(cert));
        assertFalse(new File(dir, "signCert.der").exists());
        KSCertificateManager.saveCertAndKey(personal.cert, personal.kisaKey(KsTestCerts.PASSWORD), context);
        assertEquals(0, KSCertificateManager.deleteCert(dir));
        assertEquals(KSResult.FAIL_CERT_DELETE, KSCertificateManager.deleteCert(cert));
        // With only the certificate file put back and no key beside it, delete is expected to
        // return -303.
        Files.write(new File(dir, "signCert.der").toPath(), personal.cert);
        assertEquals(-303, KSCertificateManager.deleteCert(cert));
    }

    @Test
    public void listsReadWhatTheStorageStateAllows() throws Exception {
        KsTestCerts official = KsTestCerts.issue("Government of Korea", "official", 77, "SHA256withRSA", KSOidTable.POLICY_GOVERNMENT_OFFICIAL);
        // Unmounting before the save sends the certificate to the private folder, using the same
        // GPKI layout.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(KSCertificateManager.saveCertAndKey(official.cert, official.pbes2Key(KsTestCerts.PASSWORD), context));
        assertTrue(new File(privateRoot + "/GPKI/Certificate/class2/77_sig.cer").exists());
        assertEquals(1, KSCertificateLoader.getUserCertificateListWithGpki(context).size());

        // After remounting, the private copy is still listed next to the empty external tree.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(1, KSCertificateLoader.getUserCertificateListWithGpki(context).size());
        // an external NPKI folder that can't be listed leaves the private certificates
        delete(new File(CertPaths.BASE_PATH, "NPKI"));
        // A plain empty file now stands where the NPKI folder was.
        Files.write(new File(CertPaths.BASE_PATH, "NPKI").toPath(), new byte[0]);
        assertEquals(0, KSCertificateLoader.getUserCertificateList(context).size());
        assertEquals(1, KSCertificateLoader.getUserCertificateListWithGpki(context).size());
    }

    @Test
    public void aNameThatLeavesTheCertificateFolderIsRefused() throws Exception {
        // An issuer name made of parent-folder steps, which would lead the saved path out of the
        // NPKI tree.
        KsTestCerts escaping = KsTestCerts.issue("../../../etc", "x", 5, "SHA256withRSA", KSOidTable.POLICY_GENERAL_PERSONAL_1);

        try {
            KSCertificateManager.saveCertAndKey(escaping.cert, new byte[] {1}, context);
            // Reached only if saving did not throw; the expected outcome is an IOException with
            // nothing written.
            throw new AssertionError("saved outside NPKI");
        } catch (IOException expected) {
            assertFalse(new File(CertPaths.BASE_PATH + "/etc").exists());
        }
    }

    @Test
    public void caAndRootListsComeFromTheCaFolders() throws Exception {
        // Creates the standard issuer and GPKI class folders; none of them holds a CA certificate
        // yet, so the CA list is empty.
        KSCertificateLoader.initCertDirectories(context);
        assertTrue(new File(CertPaths.BASE_PATH + "/NPKI/SignKorea/USER").isDirectory());
        assertTrue(new File(CertPaths.BASE_PATH + "/GPKI/Certificate/class1").isDirectory());
        assertEquals(0, KSCertificateLoader.getCACertificateList(context).size());

        KsTestCerts ca = KsTestCerts.issue("yessign", "yessignCA Class 2", 2, "SHA256withRSA", KSOidTable.POLICY_GENERAL_PERSONAL_1);
        KsTestCerts root = KsTestCerts.issue("KISA", "KISA RootCA 4", 1, "SHA256withRSA", KSOidTable.POLICY_GENERAL_PERSONAL_1);
        // Files.write does not create parent folders, so these writes rely on initCertDirectories
        // having made the private issuer folders. Each of the two lists then takes exactly one of
        // these files.
        Files.write(new File(privateRoot + "/NPKI/yessign/signCert.der").toPath(), ca.cert);
        Files.write(new File(privateRoot + "/NPKI/KISA/signCert.der").toPath(), root.cert);

        // A CA entry has no key, and its key path is reported as the text "null".
        assertEquals("null", only(KSCertificateLoader.getCACertificateList(context)).getKeyPath());
        // Subject DNs come back with lower-case attribute names, hence the "cn=" prefix.
        assertTrue(only(KSCertificateLoader.getRootCertificateList(context)).getSubjectDn().startsWith("cn=KISA RootCA 4"));
    }

    @Test
    public void passwordsRandomAndIdentityChecksWorkForBothKeyEncryptions() throws Exception {
        KsTestCerts personal = KsTestCerts.issue("yessign", "kim", 31, "SHA256withRSA", KSOidTable.POLICY_GENERAL_PERSONAL_1);
        KsTestCerts corporate = KsTestCerts.issue("CrossCert", "lee", 32, "SHA256withRSA", KSOidTable.POLICY_GENERAL_CORPORATE_1);
        // One key in each of the two encryption formats, so each pass of the loop exercises a
        // different format.
        KSCertificateManager.saveCertAndKey(personal.cert, personal.kisaKey(KsTestCerts.PASSWORD), context);
        KSCertificateManager.saveCertAndKey(corporate.cert, corporate.pbes2Key(KsTestCerts.PASSWORD), context);
        Vector certs = KSCertificateLoader.getUserCertificateList(context);
        assertEquals(2, certs.size());

        for (Object element : certs) {
            KSCertificate cert = (KSCertificate) element;
            // Picks the random value issued with this certificate, matched by its common name.
            byte[] random = cert.getSubjectDn().startsWith("cn=kim") ? personal.random : corporate.random;
            // Calls alternate between the KSCertificate and its path to cover both overloads.
            assertTrue(KSCertificateManager.checkPwd(cert, KsTestCerts.PASSWORD));
            assertFalse(KSCertificateManager.checkPwd(cert.getPath(), "wrong"));
            // The random value stored with the key comes back only with the right password; a
            // wrong one gives null.
            assertArrayEquals(random, KSCertificateManager.getRandom(cert, KsTestCerts.PASSWORD));
            assertNull(KSCertificateManager.getRandom(cert.getPath(), "wrong"));
            // Success needs both the matching identity number and the password. A different number
            // gives FAIL_PKCS_VERIFY, and a wrong password gives FAIL_PKCS_INVALID_PWD.
            assertEquals(KSResult.SUCC, KSCertificateManager.userVerify(cert, KsTestCerts.IDN, KsTestCerts.PASSWORD));
            assertEquals(KSResult.FAIL_PKCS_VERIFY, KSCertificateManager.userVerify(cert.getPath(), "8001012222222", KsTestCerts.PASSWORD));
            assertEquals(KSResult.FAIL_PKCS_INVALID_PWD, KSCertificateManager.userVerify(cert, KsTestCerts.IDN, "wrong"));

            // A wrong old password leaves the key unchanged; after a successful change, only the
            // new password opens it.
            assertEquals(KSResult.FAIL_PKCS_INVALID_PWD, KSCertificateManager.changePwd(cert, "wrong", "new-pass"));
            assertEquals(KSResult.SUCC, KSCertificateManager.changePwd(cert.getPath(), KsTestCerts.PASSWORD, "new-pass"));
            assertTrue(KSCertificateManager.checkPwd(cert, "new-pass"));
            assertFalse(KSCertificateManager.checkPwd(cert, KsTestCerts.PASSWORD));
        }
    }
}
