/*
 * Wraps X.509 and CMS work for the app: it parses certificates and CSRs into fields and public-key
 * hashes, envelopes data to a certificate, and makes PKCS#1 and PKCS#7 signatures with a locally
 * loaded private key. Each signing call picks its JCA provider at that moment, preferring
 * GmsCore_OpenSSL and falling back to the shared CryptoProviderHolder provider. Batch signing
 * spreads work over a fixed thread pool built once in the static block, and each worker gets its
 * own Signature or ContentSigner through SignatureLocal or SignerLocal. CSR generation,
 * certificate import, hash signing, verification and PIN change are passed to a CryptoOperations
 * helper, which must be installed with setHelper first.
 */
package com.welnotix.twid.crypto;

import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.asn1.x509.DisplayText;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.PolicyInformation;
import org.spongycastle.asn1.x509.PolicyQualifierId;
import org.spongycastle.asn1.x509.PolicyQualifierInfo;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.UserNotice;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;
import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.SignerInfoGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.OutputEncryptor;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.twid.util.CommonUtil;
import com.welnotix.util.Codecs;
import app.strings.StringHelpers;

import lombok.SneakyThrows;

public class PkiHelper {
    /**
     * Number of worker threads for batch signing: one less than the processor count, but never
     * below 1.
     */
    private static final int parallelism; // 用於sign batch的平行化執行緒數
    
    /**
     * Shared holder set up when the class loads; its provider is the signing fallback and is
     * always used for certificate parsing and enveloping.
     */
    private static CryptoProviderHolder providerHolder; // JCA Provider
    /**
     * Set only through setHelper; every method that delegates to it throws IllegalStateException
     * while it is null.
     */
    private static CryptoOperations helper;
    
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(PkiHelper.class);
    /**
     * Matches the first run of four dot-separated digit groups; findPolicyNumber keeps only the
     * first group.
     */
    private static final Pattern DOTTED_NUMBER = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)");
    
    //////// static block ////////

    static {
    	// Reuses an instance that already exists, so all users of CryptoProviderHolder share one
    	// provider.
    	if (CryptoProviderHolder.instance == null) {
	        CryptoProviderHolder.instance = new CryptoProviderHolder();
    	}
        providerHolder = CryptoProviderHolder.instance;
        
        // 建立固定的thread pool用於batch sign的平行化
        parallelism = Math.max(CommonUtil.countProcessors() - 1, 1);
        logger.debug("parallelism: {}", parallelism);
        // With 8 processors this gives 7 threads; with 2 or fewer it gives 1, the executor stays
        // null, and both batch methods sign on the calling thread.
        executor = parallelism > 1
            ? Executors.newFixedThreadPool(parallelism)
            : null;
    }

    //////// methods ////////

    /*
     * 產生PKCS7簽章 (DER)
     */
    public static byte[] signPkcs7Data(ContentSigner singer, X509CertificateHolder holder, byte[] data, HashOptions options)
            throws CryptoException {
        try {
            /*
             * 優先使用「GmsCore_OpenSSL」，若不存在則改用預設provider
             */
            Provider googlePlayServicesOpenssl = Security.getProvider("GmsCore_OpenSSL");
            // This provider is used only for digest calculation here; the signature algorithm
            // comes from the ContentSigner passed in.
            Provider aProvider = googlePlayServicesOpenssl == null ? providerHolder.provider
                    : googlePlayServicesOpenssl;
            
            CMSProcessableByteArray msg = new CMSProcessableByteArray(data);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            // Direct signature adds no signed attributes, so the signature is computed over the
            // content itself rather than over an attribute set.
            SignerInfoGenerator gi = new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider(aProvider).build())
                            .setDirectSignature(true)
                            .build(singer, holder);
            gen.addSignerInfoGenerator(gi);
            // Embeds the signer certificate in the SignedData so a verifier can find the public
            // key.
            gen.addCertificate(holder);
            // The second argument is the encapsulate flag: when usePss is false the data is
            // embedded in the output, and when it is true the output is detached; the result is
            // the DER-encoded ContentInfo.
            return gen.generate(msg, !options.usePss).toASN1Structure().getEncoded("DER");
        } catch (IOException | CMSException | OperatorCreationException e) {
            throw new CryptoException("sign pkcs7 error", e);
        }
    }

    public static ContentSigner createContentSigner(PrivateKey key, HashOptions options) throws CryptoException {
        try {
            // hashType 0 selects SHA-1 and any other value selects SHA-256, both RSA with PKCS#1
            // v1.5 padding.
            String signatureAlgorithm = options.hashType == 0
                    ? "SHA1WithRSA" : "SHA256WithRSA";
            Provider googlePlayServicesOpenssl = Security.getProvider("GmsCore_OpenSSL");
            Provider jcaProvider = googlePlayServicesOpenssl == null ?
                  providerHolder.provider : googlePlayServicesOpenssl;
            logger.debug("content signer provider: {}", jcaProvider);
            
            // A ContentSigner keeps state for one message at a time, which is why batch signing
            // gives each thread its own through SignerLocal.
            return new JcaContentSignerBuilder(signatureAlgorithm)
                    .setProvider(jcaProvider)
                    .build(key);
        } catch (OperatorCreationException e) {
            throw new CryptoException("sign pkcs7 error", e);
        }
    }

    /** Parse CSR in DER format.
     *
     * @param data CSR in DER.
     * @return parsed CSR.
     */
    private static PKCS10CertificationRequest parseCsr(byte[] data) throws CryptoException {
        try {
            PKCS10CertificationRequest pkcs10 = new PKCS10CertificationRequest(data);        
            // Malformed bytes already fail in the constructor with IOException, which is wrapped
            // below; this also rejects a request with no ASN.1 structure.
            if (pkcs10.toASN1Structure() == null) {
                throw new CryptoException("invalid csr");
            }
            return pkcs10;
        } catch (IOException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * 取得CSR公開金鑰資訊的hash (Base64)
     */
    public static String getCsrPublicKey(byte[] csrDer) throws CryptoException {
        // The result can be compared with getCertPublicKeyHash, because both hash the DER
        // SubjectPublicKeyInfo the same way.
        PKCS10CertificationRequest csr = parseCsr(csrDer);
        SubjectPublicKeyInfo info = csr.getSubjectPublicKeyInfo();
        return encodePublicKeyInfo(info);
    }

    /**
     * 讀取憑證資訊
     */
    public static CertificateInfo readCertificateInfo(String certBase64) throws CryptoException {
        byte[] certDer;
        try {
            // A bad Base64 string is turned into CryptoException, so callers handle only one
            // checked type.
            certDer = Codecs.fromBase64(certBase64);
        } catch (IllegalArgumentException e) {
            throw new CryptoException("Invalid Base64 data", e);
        }

        X509Certificate jcaCert = parseX509Certificate(certDer);

        if (jcaCert == null) {
            throw new CryptoException("Invalid cert data");
        }

        CertificateInfo certInfo = new CertificateInfo();
        try {
            final String hexSerial = jcaCert.getSerialNumber().toString(16);
            // Pads the hex to whole bytes: serial 0x1AB prints as "1ab", which has odd length and
            // becomes "01ab".
            certInfo.serialNumber = (hexSerial.length() % 2 == 1) ? ("0" + hexSerial) : hexSerial;
            X509CertificateHolder cert = new JcaX509CertificateHolder(jcaCert);
            // The holder id is the first SERIALNUMBER attribute of the subject, or null when the
            // subject has none; only the first value of that RDN is read.
            RDN[] serialRdn = cert.getSubject().getRDNs(BCStyle.SERIALNUMBER);
            certInfo.holderId = (serialRdn.length > 0) ? IETFUtils.valueToString(serialRdn[0].getFirst().getValue()) : null;
            RDN[] cnRdn = cert.getSubject().getRDNs(BCStyle.CN);
            certInfo.commonName = (cnRdn.length > 0) ? IETFUtils.valueToString(cnRdn[0].getFirst().getValue()) : null;
            // Display names are reordered by normalizeDn, while issuerDn and subjectDn below keep
            // the string as X500Name prints it.
            certInfo.issuerName = normalizeDn(cert.getIssuer().toString());
            certInfo.subjectName = normalizeDn(cert.getSubject().toString());
            certInfo.notBefore = jcaCert.getNotBefore();
            certInfo.notAfter = jcaCert.getNotAfter();
            certInfo.issuerDn = cert.getIssuer().toString();
            certInfo.subjectDn = cert.getSubject().toString();
            // The fingerprint field receives the policy number from findPolicyNumber, which is
            // null when no user notice matches.
            certInfo.fingerprint = findPolicyNumber(jcaCert);
        } catch (Exception e) {
            throw new CryptoException("Cert field unavailable: ", e);
        }
        return certInfo;
    }

    /**
     * SneakyThrows lets the CryptoException raised inside leave the method without a throws
     * clause.
     */
    @SneakyThrows
    public static String encryptPkcs7(String certBase64, byte[] data) {
        try {
            X509Certificate jcaCert = parseX509Certificate(Codecs.fromBase64(certBase64));
            if (jcaCert == null) {
                throw new CryptoException("certificate unavailable");
            }

            CMSProcessableByteArray content = new CMSProcessableByteArray(data);
            CMSEnvelopedDataGenerator dataGen = new CMSEnvelopedDataGenerator();
            // Content is encrypted under a fresh Triple-DES CBC key, and that key is wrapped by
            // key transport to the certificate's public key.
            JceCMSContentEncryptorBuilder builder = new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC);
            builder.setProvider(providerHolder.provider);
            OutputEncryptor encryptor = builder.build();
            JceKeyTransRecipientInfoGenerator rig1 = new JceKeyTransRecipientInfoGenerator(jcaCert);
            rig1.setProvider(providerHolder.provider);
            dataGen.addRecipientInfoGenerator(rig1);
            CMSEnvelopedData envelopedData = dataGen.generate(content, encryptor);
            // Returns the Base64 of the encoded ContentInfo.
            return Codecs.toBase64(envelopedData.toASN1Structure().getEncoded());
        } catch (CMSException | CertificateEncodingException | IOException e) {
            throw new CryptoException("P7 encryption error", e);
        }
    }

    public static String getCertPolicyId(byte[] crt) throws CryptoException {
        // Gives the same value that readCertificateInfo stores as fingerprint, read straight from
        // certificate bytes.
        return findPolicyNumber(parseX509Certificate(crt));
    }

    /**
     * 取出憑證政策UserNotice中政策編號的第一段
     */
    private static String findPolicyNumber(X509Certificate jcaCert) throws CryptoException {
        // getExtensionValue returns the extension wrapped in an OCTET STRING, so two parses are
        // needed: one to unwrap the octets and one to read the policies sequence.
        final byte[] policyExt = jcaCert.getExtensionValue(Extension.certificatePolicies.getId());
        if (policyExt == null) {
            return null;
        }
        ASN1Sequence seq;
        try {
            byte[] derOctet = ((ASN1OctetString) ASN1Primitive.fromByteArray(policyExt)).getOctets();
            seq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(derOctet));
        } catch (IOException e) {
            throw new CryptoException("parse certificate policies error", e);
        }
        // Policies and their qualifiers are scanned in certificate order, and the first
        // user-notice explicit text that holds a four-part dotted number decides the result.
        for (int i = 0; i < seq.size(); i++) {
            PolicyInformation pi = PolicyInformation.getInstance(seq.getObjectAt(i));
            ASN1Sequence seq2 = pi.getPolicyQualifiers();
            if (seq2 == null) {
                continue;
            }
            for (int j = 0; j < seq2.size(); j++) {
                PolicyQualifierInfo pi2 = PolicyQualifierInfo.getInstance(seq2.getObjectAt(j));

                // Only user-notice qualifiers are read; all other qualifier types are skipped.
                if (PolicyQualifierId.id_qt_unotice.equals(pi2.getPolicyQualifierId())) {
                    ASN1Sequence noticeSeq = ASN1Sequence.getInstance(pi2.getQualifier());
                    UserNotice userNotice = noticeSeq != null ? UserNotice.getInstance(noticeSeq) : null;
                    DisplayText ot = userNotice.getExplicitText();
                    if (ot != null) {
                        String in = ot.getString();

                        Matcher matcher = DOTTED_NUMBER.matcher(in);
                        if (matcher.find()) {
                            return matcher.group(1);
                        }
                    }
                }
            }
        }
        // Null when no policy carries a user notice with such a number.
        return null;
    }

    /**
     * 產生CSR
     */
    public static CsrResult generateCsr(int vendorId, String subjectDn, String password)
            throws CryptoException {
        // The helper must have been installed with setHelper; the same guard stands before every
        // call to the helper.
        if (helper == null) {
            throw new IllegalStateException("缺少Acme行動安控元件");
        }
        return helper.generateCsr(vendorId, subjectDn, password);
    }

    /**
     * 憑證匯入
     */
    public static String importCert(String certSubjectDn, String certPublicKey, String password)
            throws CryptoException {
        if (helper == null) {
            throw new IllegalStateException("缺少Acme行動安控元件");
        }
        return helper.importCert(certSubjectDn, certPublicKey, password);
    }

    /**
     * Sign a single hash through the helper.
     */
    public static String signOne(String alias, String password, byte[] hash) throws CryptoException {
        // Goes through the batch path, so a single hash is signed by exactly the same helper call.
        List<byte[]> dataList = new ArrayList<>();
        dataList.add(hash);
        List<String> signList = helperSignAll(alias, password, dataList);
        return signList.get(0);
    }

    /*
     * 公開金鑰資訊DER的hash，以Base64編碼
     */
    private static String encodePublicKeyInfo(SubjectPublicKeyInfo info) throws CryptoException {
        byte[] der = null;
        try {
            der = info.getEncoded("DER");
        } catch (IOException e) {
            throw new CryptoException(e);
        }
        // SHA-256 from CryptoUtil over the DER bytes, Base64-encoded; it identifies the key, not
        // the certificate.
        return Codecs.toBase64(CryptoUtil.sha256(der));
    }

    public static String getCertPublicKeyHash(byte[] certDer) throws CryptoException {
        X509Certificate jcaCert = parseX509Certificate(certDer);
        if (jcaCert == null) {
            throw new CryptoException("certificate unavailable");
        }

        SubjectPublicKeyInfo info;
        try {
            // The JCA key's encoding is read again as SubjectPublicKeyInfo so it is hashed the
            // same way as a CSR key in getCsrPublicKey.
            info = SubjectPublicKeyInfo.getInstance(ASN1Primitive.fromByteArray(jcaCert.getPublicKey().getEncoded()));
        } catch (IOException e) {
            throw new CryptoException(e);
        }
        return encodePublicKeyInfo(info);
    }

    // For PKCS1
    public static Signature createSignature(PrivateKey key, HashOptions options) throws CryptoException {
        try {
            // Uses the same algorithm and provider rules as createContentSigner; the Signature is
            // returned already initialised for signing.
            String signatureAlgorithm = options.hashType == 0 ? "SHA1WithRSA" : "SHA256WithRSA";
            Provider googlePlayServicesOpenssl = Security.getProvider("GmsCore_OpenSSL");
            Provider selectedProvider = googlePlayServicesOpenssl != null ? googlePlayServicesOpenssl : providerHolder.provider;
            logger.debug("jca signature provider: {}", selectedProvider);
            // A Signature keeps state between update and sign, so each thread or sequential loop
            // needs its own.
            final Signature sig = Signature.getInstance(signatureAlgorithm, selectedProvider);
            sig.initSign(key);
            return sig;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new CryptoException("create signature error", e);
        }
    }

    /**
     * Sign all with user password.
     */
    public static List<String> helperSignAll(String alias, String password, List<byte[]> hashBinaryList)
            throws CryptoException {
        if (helper == null) {
            throw new IllegalStateException("缺少Acme行動安控元件");
        }
        // Hashes are signed one at a time in list order; the first failure stops the loop and
        // drops the results already made.
        List<String> result = new ArrayList<>();
        for (int i = 0; i < hashBinaryList.size(); i++) {
            result.add(helper.signHash(alias, password, hashBinaryList.get(i)));
        }
        return result;
    }

    /**
     * PKCS1 批次簽章
     */
    public static List<byte[]> signPkcs1Batch(
            String alias, String password, List<byte[]> dataList, HashOptions options)
            throws CryptoException {
        // t0 is set only when debug logging is on, which is also the only case where it is read.
        long t0 = 0;
        if (logger.isDebugEnabled()) {
            logger.info("start sign pkcs1");
            t0 = SystemClock.elapsedRealtime();
        }
        // Filled with nulls to the input size so set(i) can put each signature at the index of its
        // input.
        List<byte[]> result = new ArrayList<>(Collections.<byte[]>nCopies(dataList.size(), null));
        // The key is loaded once per batch and shared by all threads; each thread builds its own
        // Signature from it.
        PrivateKey key = KeySetLoader.parsePrivateKey(alias, password);

        /*
         * 平行簽章，每個執行緒使用各自的Signature
         */
        if (executor != null && dataList.size() >= 4) {
            // Reached only when a pool exists and there are at least four items; smaller batches
            // are signed on the calling thread.
            logger.debug("parallel sign of size: {}", dataList.size());
            // A new ThreadLocal for each batch makes each pool thread create a Signature for this
            // batch's key and options on its first task.
            ThreadLocal local = new SignatureLocal(key, options);
            List<Callable<byte[]>> tasks = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                byte[] data = dataList.get(i);
                Callable<byte[]> sigTask = new SignatureTask(local, data);
                tasks.add(sigTask);
            }
            
            try {
                // invokeAll waits until every task ends and returns the futures in task order, so
                // index i of the results matches index i of dataList.
                List<Future<byte[]>> ss = executor.invokeAll(tasks);
                for (int i = 0; i < ss.size(); i++) {
                    result.set(i, ss.get(i).get());
                }
            } catch (InterruptedException e) {
                throw new CryptoException("sign pkcs1 interrupted", e);
            } catch (ExecutionException e) {
                // A CryptoException thrown inside a task is rethrown unchanged, including one that
                // SignatureTask unwraps from Signature creation; other causes are wrapped.
                if (e.getCause() != null && e.getCause() instanceof CryptoException) {
                    throw (CryptoException) e.getCause();
                }
                throw new CryptoException("sign pkcs1 error", e);
            }

        } else {
            // One Signature serves the whole loop because sign() resets it to the state it had
            // after initSign.
            Signature signature = createSignature(key, options);
            for(int i = 0 ; i < dataList.size(); i++) {
                byte[] data = dataList.get(i);
                try {
                    signature.update(data);
                    result.set(i, signature.sign());
                } catch (SignatureException e) {
                    throw new CryptoException("sign pkcs1 error", e);
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("end sign pkcs1: {} ms", SystemClock.elapsedRealtime() - t0);
        }
        // An empty input gives an empty list, but the key is still loaded.
        return result;
    }

    /**
     * PKCS7 sign method.
     */
    public static List<byte[]> signPkcs7Batch(
            String alias, String password, byte[] certDer, List<byte[]> dataList, HashOptions options)
            throws CryptoException {
        long t0 = 0;
        if (logger.isDebugEnabled()) {
            logger.info("start sign pkcs7");
            t0 = SystemClock.elapsedRealtime();
        }
        PrivateKey key = KeySetLoader.parsePrivateKey(alias, password);

        // The certificate is parsed once and shared as a holder by every signature in the batch.
        X509Certificate jcaCert = parseX509Certificate(certDer);
        X509CertificateHolder holder;
        try {
            holder = new X509CertificateHolder(jcaCert.getEncoded());
        } catch (IOException | CertificateEncodingException e) {
            throw new CryptoException("sign pkcs7 error", e);
        }

        List<byte[]> result = new ArrayList<>(Collections.<byte[]> nCopies(dataList.size(), null));

        if (executor != null && dataList.size() >= 4) {
            logger.debug("parallel sign of size: {}", dataList.size());
            // Gives each pool thread a ContentSigner for this batch's key and options.
            ThreadLocal local = new SignerLocal(key, options);
            List<Callable<byte[]>> tasks = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                byte[] data = dataList.get(i);
                Callable<byte[]> sigTask = new SignerTask(local, holder, data, options);
                tasks.add(sigTask);
            }
            try {
                List<Future<byte[]>> ss = executor.invokeAll(tasks);
                for (int i = 0; i < ss.size(); i++) {
                    result.set(i, ss.get(i).get());
                }
            } catch (InterruptedException e) {
                throw new CryptoException("sign pkcs7 interrupted", e);
            } catch (ExecutionException e) {
                if (e.getCause() != null && e.getCause() instanceof CryptoException) {
                    throw (CryptoException) e.getCause();
                }
                throw new CryptoException("sign pkcs7 error", e);
            }
        } else {
            // The sequential path reuses one ContentSigner, and each signPkcs7Data call produces
            // its own SignedData.
            ContentSigner signer = createContentSigner(key, options);
            for (int i = 0; i < dataList.size(); i++) {
                byte[] data = dataList.get(i);
                byte[] res = signPkcs7Data(signer, holder, data, options);
                result.set(i, res);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("end sign pkcs7: {} ms", SystemClock.elapsedRealtime() - t0);
        }
        return result;
    }

    /**
     * Passing null makes the delegating methods throw IllegalStateException again.
     */
    public static void setHelper(CryptoOperations aHelper) {
        helper = aHelper;
    }

    public static boolean checkHelper(String selectedKeyPair, String enteredPass) {
        if (helper == null) {
            throw new IllegalStateException("缺少Acme行動安控元件");
        }
        return helper.checkKeyPair(selectedKeyPair, enteredPass);
    }

    public static boolean verifySignature(String chipCode, byte[] src, String base64, HashOptions options)
            throws CryptoException {
        if (helper == null) {
            throw new IllegalStateException("缺少Acme行動安控元件");
        }
        return helper.verifySignature(chipCode, src, base64, options);
    }

    /** The single-sign version.
     */
    public static byte[] signPkcs1Single(String alias, String password, byte[] dataBinary, HashOptions options)
            throws CryptoException {
        // A one-element list is below the threshold of four, so a single item is always signed on
        // the calling thread.
        List<byte[]> dataList = new ArrayList<>();
        dataList.add(dataBinary);
        return signPkcs1Batch(alias, password, dataList, options).get(0);
    }

    /** The single-sign version.
     *
     * @param certDer The certificate used for the PKCS7 signature.
     * @param dataBinary The binary data to be signed.
     * @return SignedPkcs7
     * @throws CryptoException For any other errors.
     */
    public static byte[] signPkcs7Single(
            String alias, String password, byte[] certDer, byte[] dataBinary, HashOptions options)
            throws CryptoException {
        List<byte[]> dataList = new ArrayList<>();
        dataList.add(dataBinary);
        // As with signPkcs1Single, the one-element list always takes the sequential path.
        return signPkcs7Batch(alias, password, certDer, dataList, options).get(0);
    }

    public static String normalizeDn(String dn) {
        // A DN that already starts with the country attribute is returned unchanged.
        if (dn.startsWith("C=")) {
            return dn;
        }
        // Splits on commas that are not escaped with a backslash, so "O=A\,B" stays one part.
        String[] parts = dn.split("(?<!\\\\),");

        StringBuilder hack = new StringBuilder(dn.length());
        // Rebuilds the parts in reverse: "CN=Name,O=Org,C=X" becomes "C=X,O=Org,CN=Name"; any
        // leading spaces in the parts are kept.
        for (int i = parts.length - 1; i >= 0; i--) {
            if (i != parts.length - 1) {
                hack.append(",");
            }
            hack.append(parts[i]);
        }
        return hack.toString();
    }

    public static String concatDn(String dn, String issuer) {
        // Before it is appended, the issuer is cut down to C, O and OU by sortDnComponents.
        return StringHelpers.newBuilderWithPair(dn, "^").append(sortDnComponents(issuer)).toString();
    }

    public static String helperProcess(String first, String second, String third) throws CryptoException {
        if (helper == null) {
            throw new IllegalStateException("缺少Acme行動安控元件");
        }
        // Passes the three arguments to changePin in the same order.
        return helper.changePin(first, second, third);
    }

    private static String sortDnComponents(String dn) {
        X500Name name = new X500Name(dn);
        RDN[] cList = name.getRDNs(BCStyle.C);
        RDN[] oList = name.getRDNs(BCStyle.O);
        RDN[] ouList = name.getRDNs(BCStyle.OU);
        // Keeps only C, O and OU attributes, in that order, and only the first value of each RDN:
        // "CN=A,OU=U,O=B,C=X" becomes "C=X,O=B,OU=U".
        X500NameBuilder builder = new X500NameBuilder();
        for (RDN rdn : cList) {
            builder.addRDN(rdn.getFirst());
        }
        for (RDN rdn : oList) {
            builder.addRDN(rdn.getFirst());
        }
        for (RDN rdn : ouList) {
            builder.addRDN(rdn.getFirst());
        }
        return builder.build().toString();
    }

    public static Long getKeyUsageBits(byte[] certDer) throws CryptoException {
        // getKeyUsage gives null when the certificate has no key usage extension, and this method
        // then returns null too.
        boolean[] bits = parseX509Certificate(certDer).getKeyUsage();
        if (bits == null) {
            return null;
        }
        // For i below 8, bit i maps to 0x80 shifted right by i, and bit 8 maps to 0x8000; with
        // bits 0 and 2 set the result is 0x80 | 0x20 = 0xA0 (160).
        long keyUsage = 0;
        if (bits[0]) {
            keyUsage |= 0x80L;
        }
        if (bits[1]) {
            keyUsage |= 0x40L;
        }
        if (bits[2]) {
            keyUsage |= 0x20L;
        }
        if (bits[3]) {
            keyUsage |= 0x10L;
        }
        if (bits[4]) {
            keyUsage |= 0x08L;
        }
        if (bits[5]) {
            keyUsage |= 0x04L;
        }
        if (bits[6]) {
            keyUsage |= 0x02L;
        }
        if (bits[7]) {
            keyUsage |= 0x01L;
        }
        if (bits[8]) {
            keyUsage |= 0x8000L;
        }
        return keyUsage;
    }

    /**
     * Parse an X.509 certificate.
     *
     * @return the first certificate found, or null if there is none.
     */
    private static X509Certificate parseX509Certificate(byte[] certDerBytes)
            throws CryptoException {
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(certDerBytes);

            // Parsing always uses the holder's provider, never GmsCore_OpenSSL.
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509", providerHolder.provider);
            // Returns the first certificate in the stream and ignores any later ones; null means
            // the factory found none.
            for (Certificate cert : certFactory.generateCertificates(in)) {
                return (X509Certificate) cert;
            }
            return null;
        } catch (CertificateException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Assigned in the static block; it is null when parallelism is 1.
     */
    private static final ExecutorService executor;
}
