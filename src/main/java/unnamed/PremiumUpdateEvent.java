package unnamed;

/**
 * Event bus signal that the premium offer (discount label and countdown) changed.
 */
public class PremiumUpdateEvent {
}
