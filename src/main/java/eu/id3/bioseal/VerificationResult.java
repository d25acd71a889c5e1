package eu.id3.bioseal;

import java.util.Objects;

/**
 * Plain holder for the outcome of a verification. Every field is a public int with no range check,
 * so any meaning of the values comes from whoever fills them.
 */
public class VerificationResult {
	    
	    /**
	     * The certification chain has been verified
	     */
	    public int certificationChainVerified;
	    
	    /**
	     * Ensures that the certification is compliant with the BioSeal ID3 governance
	     */
	    public int governanceValid;
	    
	    /**
	     * Ensures that the certification is compliant with the LoTL governance
	     */
	    public int lotlGovernanceValid;
	    
	    /**
	     * Ensures that the certification is compliant with the TSL governance
	     */
	    public int tslGovernanceValid;

	    /**
	     * Ensures that the certification is compliant with the Manifest governance
	     */
	    public int manifestGovernanceValid;

	    /**
	     * Ensures that the document is not expired
	     */
	    public int vdsNotExpired;
	    
	    /**
	     * The signature on the ID3VDS has been verified
	     */
	    public int vdsSignatureVerified;
	    
	    /**
	     * The certification of the CA key has been verified
	     */
	    public int caCertificateVerified;
	    
	    /**
	     * The signing certificate usage is verified
	     */
	    public int signingCertificateUsageAuthorized;
	    
	    /**
	     * All nine fields stay at 0, the Java default for int.
	     */
	    public VerificationResult() {
	        
	    }
	    
	    /**
	     * Arguments are assigned in declaration order. All nine are ints, so swapping two still
	     * compiles; callers must keep this exact order.
	     */
	    public VerificationResult(int certificationChainVerified, int governanceValid, int lotlGovernanceValid, int tslGovernanceValid, int manifestGovernanceValid, int vdsNotExpired, int vdsSignatureVerified, int caCertificateVerified, int signingCertificateUsageAuthorized) {
	        this.certificationChainVerified = certificationChainVerified;
	        this.governanceValid = governanceValid;
	        this.lotlGovernanceValid = lotlGovernanceValid;
	        this.tslGovernanceValid = tslGovernanceValid;
	        this.manifestGovernanceValid = manifestGovernanceValid;
	        this.vdsNotExpired = vdsNotExpired;
	        this.vdsSignatureVerified = vdsSignatureVerified;
	        this.caCertificateVerified = caCertificateVerified;
	        this.signingCertificateUsageAuthorized = signingCertificateUsageAuthorized;
	    }
	    
	    /**
	     * Copies field by field. All fields are primitives, so the copy shares nothing with the
	     * source and later changes to either do not affect the other.
	     */
	    public VerificationResult(final VerificationResult object) {
	        certificationChainVerified = object.certificationChainVerified;
            governanceValid = object.governanceValid;
            lotlGovernanceValid = object.lotlGovernanceValid;
            tslGovernanceValid = object.tslGovernanceValid;
            manifestGovernanceValid = object.manifestGovernanceValid;
            vdsNotExpired = object.vdsNotExpired;
            vdsSignatureVerified = object.vdsSignatureVerified;
            caCertificateVerified = object.caCertificateVerified;
            signingCertificateUsageAuthorized = object.signingCertificateUsageAuthorized;
	    }
	    
	    /**
	     * Two results are equal only when all nine fields hold the same values.
	     */
	    @Override
	    public boolean equals(final Object object) {
	        if (!(object instanceof VerificationResult)) {
	            return false;
	        }
	        final VerificationResult result = (VerificationResult) object;
	        return 
	            certificationChainVerified == result.certificationChainVerified &&
	            governanceValid == result.governanceValid &&
	            lotlGovernanceValid == result.lotlGovernanceValid &&
	            tslGovernanceValid == result.tslGovernanceValid &&
	            manifestGovernanceValid == result.manifestGovernanceValid &&
	            vdsNotExpired == result.vdsNotExpired &&
	            vdsSignatureVerified == result.vdsSignatureVerified &&
	            caCertificateVerified == result.caCertificateVerified &&
	            signingCertificateUsageAuthorized == result.signingCertificateUsageAuthorized;
	    }

	    @Override
	    public int hashCode() {
	        return Objects.hash(certificationChainVerified, governanceValid, lotlGovernanceValid, tslGovernanceValid, manifestGovernanceValid, vdsNotExpired, vdsSignatureVerified, caCertificateVerified, signingCertificateUsageAuthorized);
	    }
	}
