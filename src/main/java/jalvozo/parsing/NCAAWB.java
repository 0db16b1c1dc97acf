package jalvozo.parsing;

/**
 * Shares all URL building with NCAAMB. The protected constructor selects the NCAAWB sport and its
 * smaller feed map.
 */
public class NCAAWB extends NCAAMB {
    // I think it's okay for this to be a few days off
    private static final int SEASON_OFFSET_IN_MONTHS = - 7;
    
    public NCAAWB() {
        super(true);
    }
}
