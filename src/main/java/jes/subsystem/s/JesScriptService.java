package jes.subsystem.s;

import org.springframework.stereotype.Service;

/**
 * Scripts of the subsystems (table jes_script); OWL reads its sample scripts itself and calls nothing here.
 */
@Service
public class JesScriptService {
}
