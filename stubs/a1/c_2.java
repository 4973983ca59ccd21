// Stand-in for the ads SDK's OnInitializationCompleteListener under its obfuscated name.
package a1;

public interface c_2 {
    void a(b_2 initializationStatus);
}
