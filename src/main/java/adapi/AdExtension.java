package adapi;

public interface AdExtension {
}
