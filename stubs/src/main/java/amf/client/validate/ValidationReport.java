// Stand-in for the AMF library: only the members this project calls, written from its calls.
package amf.client.validate;

import java.util.List;

/**
 * The violations found in one document; it conforms when there is none.
 */
public class ValidationReport {

    private final String location;

    private final String profile;

    private final List<String> violations;

    public ValidationReport(String location, String profile, List<String> violations) {

        this.location = location;
        this.profile = profile;
        this.violations = violations;
    }

    public boolean conforms() {

        return violations.isEmpty();
    }

    @Override
    public String toString() {

        StringBuilder report = new StringBuilder("Model: " + location + "\nProfile: " + profile
                + "\nConforms: " + conforms() + "\nNumber of results: " + violations.size() + "\n");

        violations.forEach(violation -> report.append("\nViolation at ").append(violation));
        return report.toString();
    }
}
