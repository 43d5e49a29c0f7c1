// Stand-in for the AMF library: only the members this project calls, written from its calls.
package amf.client;

import amf.MessageStyle;
import amf.ProfileName;
import amf.client.model.document.BaseUnit;
import amf.client.model.document.Dialect;
import amf.client.model.document.DialectInstance;
import amf.client.validate.ValidationReport;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers dialects by "<dialect> <version>" and validates instances against them.
 */
public final class AMF {

    private static final Map<String, Dialect> DIALECTS = new ConcurrentHashMap<>();

    private AMF() {
    }

    /**
     * Nothing needs setting up in this stand-in.
     */
    public static CompletableFuture<Void> init() {

        return CompletableFuture.completedFuture(null);
    }

    /**
     * Reads the AML 1.0 dialect document at the URL; a dialect of the same name and version is
     * replaced.
     */
    public static CompletableFuture<Dialect> registerDialect(String url) {

        return CompletableFuture.supplyAsync(() -> {

            Dialect dialect = Dialect.load(url);

            DIALECTS.put(dialect.nameAndVersion(), dialect);
            return dialect;
        });
    }

    /**
     * Checks the instance against the dialect the profile names; fails when none is registered.
     */
    public static CompletableFuture<ValidationReport> validate(BaseUnit unit, ProfileName profile,
                                                               MessageStyle style) {

        return CompletableFuture.supplyAsync(() ->
                dialect(profile.profile()).validate((DialectInstance) unit, profile.profile()));
    }

    /**
     * The dialect registered under "<dialect> <version>".
     */
    public static Dialect dialect(String nameAndVersion) {

        Dialect dialect = DIALECTS.get(nameAndVersion);

        if (dialect == null) {
            throw new IllegalArgumentException("No dialect registered as '" + nameAndVersion + "'");
        }
        return dialect;
    }
}
