// Stand-in for the AMF library: only the members this project calls, written from its calls.
package amf;

/**
 * Names a validation profile: the "<dialect> <version>" of a registered dialect.
 */
public final class ProfileName {

    private final String profile;

    private ProfileName(String profile) {

        this.profile = profile;
    }

    public static ProfileName apply(String profile) {

        return new ProfileName(profile);
    }

    public String profile() {

        return profile;
    }
}
