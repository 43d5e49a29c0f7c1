// Stand-in for the AMF library: only the members this project calls, written from its calls.
package amf.client.parse;

import amf.client.AMF;
import amf.client.model.document.BaseUnit;
import amf.client.model.document.Dialect;

import java.util.concurrent.CompletableFuture;

/**
 * Parses an instance of a registered dialect, named by its first line "#%<dialect> <version>".
 */
public class Aml10Parser {

    public CompletableFuture<BaseUnit> parseFileAsync(String url) {

        return CompletableFuture.supplyAsync(() -> {

            String text = Dialect.read(url);

            String header = text.lines().findFirst().orElse("");

            if (!header.startsWith("#%")) {
                throw new IllegalArgumentException(url + " does not start with #%<dialect> <version>");
            }
            return AMF.dialect(header.substring(2).trim()).instance(url, text);
        });
    }
}
