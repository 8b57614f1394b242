package com.tibco.ep.sb.administration.container;

import com.kabira.platform.component.Notifier;
import com.kabira.platform.management.Target;

/**
 * Registers and unregisters the container management target.
 */
public class ContainerNotifier extends Notifier {

    ContainerNotifier() {
        // Can not be instantiated outside this package
    }

    /**
     * Registers the container management target before configuration is initialized.
     */
    public void preConfigurationInitialize() {
        // Registers by class, so the target name comes from the @ManagementTarget annotation on
        // ContainerTarget.
        Target.register(ContainerTarget.class);
    }

    /**
     * Unregisters the container management target after configuration is terminated.
     */
    public void postConfigurationTerminate() {
        // This string must equal that annotation's name, or the target stays registered.
        Target.unregister("container");
    }
}
