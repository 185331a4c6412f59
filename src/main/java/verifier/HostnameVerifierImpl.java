/*
 * Checks a host name against the first peer certificate of a TLS session. Depending on the host,
 * the check picks the certificate's IP or DNS subject-alternative names and falls back to the
 * subject common name only when there are no DNS names. Any exception on the way yields false
 * instead of propagating.
 */
package verifier;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

/**
 * Strict host name check against the server's leaf certificate: its DNS names (IP addresses for an
 * IP literal), or its common name when it has no DNS name. A wildcard covers one left-most label.
 */
public final class HostnameVerifierImpl implements HostnameVerifier {
    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            Certificate[] chain = session.getPeerCertificates();
            // chain[0] is the peer's own certificate; an empty chain or a non-X.509 certificate
            // throws, and that gives false.
            return verify(host, (X509Certificate) chain[0]);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean verify(String host, X509Certificate certificate) {
        try {
            String name = host.toLowerCase(Locale.ROOT);
            // Digits and dots alone, or any colon, mark an IP literal, whose entries are type 7
            // (iPAddress); other hosts use type 2 (dNSName).
            boolean ipLiteral = name.matches("[0-9.]+") || name.contains(":");
            List<String> names = subjectAltNames(certificate, ipLiteral ? 7 : 2);
            if (ipLiteral) {
                // IP literals need an exact string match and never fall back to the common name.
                return names.contains(name);
            }
            if (names.isEmpty()) {
                // A subject of CN=Schedule GRS Test CA yields the pattern schedule grs test ca,
                // which only that exact host matches, since a pattern without a wildcard needs
                // equality.
                String cn = commonName(certificate);
                return cn != null && matches(name, cn.toLowerCase(Locale.ROOT));
            }
            for (String pattern : names) {
                if (matches(name, pattern.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static List<String> subjectAltNames(X509Certificate certificate, int type) throws Exception {
        List<String> names = new ArrayList<>();
        Collection<List<?>> entries = certificate.getSubjectAlternativeNames();
        if (entries != null) {
            for (List<?> entry : entries) {
                if (entry.size() >= 2 && ((Integer) entry.get(0)) == type) {
                    names.add(((String) entry.get(1)).toLowerCase(Locale.ROOT));
                }
            }
        }
        return names;
    }

    private static String commonName(X509Certificate certificate) {
        String dn = certificate.getSubjectX500Principal().getName(X500Principal.RFC2253);
        for (String part : dn.split(",")) {
            if (part.regionMatches(true, 0, "CN=", 0, 3)) {
                return part.substring(3);
            }
        }
        return null;
    }

    private static boolean matches(String host, String pattern) {
        if (!pattern.startsWith("*.")) {
            return host.equals(pattern);
        }
        // For *.example.com the suffix is .example.com: a.example.com matches, a.b.example.com and
        // .example.com do not, and *.com never matches because its suffix has no second dot.
        String suffix = pattern.substring(1);
        int firstDot = host.indexOf('.');
        return firstDot > 0 && host.substring(firstDot).equals(suffix) && suffix.indexOf('.', 1) > 0;
    }
}
