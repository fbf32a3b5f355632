package provision;

/**
 * Base of the provisioning coordinator. DeviceProvisioner inherits no member from it.
 */
public abstract class ProvisionBase {
}
