/*
 * Shows a consent screen: two long agreement texts, two tap-to-check images, agree and decline
 * buttons, and a WebView that loads a remote policy page under a loading overlay. onCreate sets
 * everything up in a fixed order: it inflates the layout, registers the broadcast receiver, and
 * loads saved login values into a static map. It then fills the texts, wires the buttons and
 * finally configures the WebView. Agree opens LoginRegister only after both check images have been
 * tapped, while decline simply closes the screen. The receiver lets other screens close this one,
 * and onDestroy unregisters it. A Home key press sends a logout POST for the saved id on a
 * background thread, then broadcasts an app-wide finish.
 */
package com.kd.SmartTokEng.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.NwUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Activity for accepting both agreements before registration; it implements View.OnClickListener,
 * but each button gets its own anonymous listener instead.
 */
public class LoginAgree extends Activity implements View.OnClickListener{
    /**
     * Becomes true once the first check image is tapped; nothing in this class sets it back to
     * false, so it stays true for the life of the instance.
     */
    private boolean bCheckClick01 = false;
    /**
     * Same as the first flag but for the second check image; the agree button needs both flags to
     * be true.
     */
    private boolean bCheckClick02 = false;

    private Button btnAgree;
    private Button btnDisAgree;
    private ImageButton btnCheck01;
    private ImageButton btnCheck02;
    /**
     * Created in onCreate with this activity as its context.
     */
    private NwUtil util;
    /**
     * Static, so every instance shares one map, and each onCreate replaces it with a fresh load
     * from preferences; onKeyDown reads its "id" entry to build the logout request.
     */
    public static HashMap hashMap;
    /**
     * Overlay shown while the WebView loads a page and hidden on finish or on any error callback;
     * it must be looked up before initWebView runs, because the client callbacks use it.
     */
    private LinearLayout loadingProgrdess;
    private WebView mWebView;
    /**
     * Full text of the first agreement, placed verbatim into the first TextView in onCreate; its
     * line breaks are embedded as \n and its curly quotes as Unicode escapes.
     */
    private String strAgree1 = "Data Protection Policy\n" + 
    		"\n" + 
    		"\n" + 
    		"1         Purpose\n" + 
    		"\n" + 
    		"This Data Protection Policy (this Policy) and any other documents referred to in it set out the basis on which NAVIEN LIMITED (the Company) will process any User Data in the course of the provision of the Service.\n" + 
    		"\n" + 
    		"\n" + 
    		"2         Definitions\n" + 
    		"\n" + 
    		"The following definitions apply in this Policy. Any terms that are not defined in this Policy shall be interpreted in accordance with relevant legislation, regulations and/or plain English explanations.\n" + 
    		"\n" + 
    		"Agreement: Terms of Service that stipulate the rights and obligations of the Company and the User in relation to the use of the Service provided by the Company.\n" + 
    		"\n" + 
    		"App: NAVIEN WiFi SMART TOK Room Controller, which is a mobile application software (to be connected to the Boiler Products) available on the Company\u2019s website for the User to download and install onto their smartphone.\n" + 
    		"\n" + 
    		"Boiler Products: the boiler products connected to the App via smartphones.\n" + 
    		"\n" + 
    		"DPA: the Data Protection Act 1998.\n" + 
    		"\n" + 
    		"Data Protection Officer: the individual described and identified in clause 10.\n" + 
    		"\n" + 
    		"ID: a combination of letters, characters or numbers supplied by the User in order to identify themselves for the purpose of using the Service and protecting User Data.\n" + 
    		"\n" + 
    		"Navien Smart Care (the Service): the services to be provided by the Company under the Agreement in connection with the User\u2019s downloading and installing of the App which consists of:\n" + 
    		"\n" + 
    		"1)      Smart Remote Control Service: enables the User to remotely control the Boiler Products via the App, and\n" + 
    		"2)      Error Notification Service: notifies the User of errors occurring to and state information of the Boiler Products connected to the App.\n" + 
    		"\n" + 
    		"Passwords: a combination of letters, characters or numbers supplied by the User for the purpose of logging in to access and use the Service and for protecting User Data.\n" + 
    		"\n" + 
    		"User: the user who uses the Service provided by the Company under the Agreement.\n" + 
    		"\n" + 
    		"User Pay Service: any service as part of and/or in addition to the Service which the Company may introduce from time to time for a fee payable by the User to the Company.\n" + 
    		"\n" + 
    		"User Pay Service Agreement: collectively refers to any terms of use, terms of services, and/or agreements that the Company may introduce from time to time in connection with the User Pay Service.\n" + 
    		"\n" + 
    		"User Data: personal information, including financial information, provided by the User to the Company in the course of using the Service and personal information of the User collected by the Company in the course of the provision of the Service. Personal data can be factual (for example, a name, address or date of birth) or it can be an opinion about that person, their actions and behavior.\n" + 
    		"\n" + 
    		"Processing: any activity that involves use of User Data. It includes obtaining, recording or holding User Data, or carrying out any operation or set of operations on User Data including organising, amending, retrieving, using, disclosing, erasing or destroying it. Processing also includes transferring personal data to third parties.\n" + 
    		"\n" + 
    		"\n" + 
    		"3          Data Protection Principles\n" + 
    		"\n" + 
    		"The Company shall comply with the eight enforceable principles of good practice as follows:\n" + 
    		"\n" + 
    		"(a)      Processing fairly and lawfully.\n" + 
    		"(b)      Processing for limited purposes and in an appropriate way.\n" + 
    		"(c)       Adequate, relevant and not excessive for the purpose.\n" + 
    		"(d)      Accurate.\n" + 
    		"(e)      Not kept longer than necessary for the purpose.\n" + 
    		"(f)       Processing in line with data subjects\u2019 rights.\n" + 
    		"(g)      Secure.\n" + 
    		"(h)       Not transferred to people or organisations situated in countries without adequate protection.\n" + 
    		"\n" + 
    		"\n" + 
    		"4          Processing of Customer Data\n" + 
    		"\n" + 
    		"4.1      The Company may collect and process User Data in the course of the provision of the Service\n" + 
    		"\n" + 
    		"and User Pay Service for the purpose of conducting the following activities:\n" + 
    		"\n" + 
    		"(a)    Provision of Smart Remote Control Service.\n" + 
    		"(b)   Provision of Error Notification Service.\n" + 
    		"(c)    Analysing the patterns of the User in relation to the App, Boiler Products, or any other relevant products or services provided by the Company from time to time for the purpose of improving the quality of such products and services.\n" + 
    		"(d)   Conducting surveys of the User in connection with any products or services provided by the Company.\n" + 
    		"\n" + 
    		"4.2 User Data that may be collected and processed by the Company includes, but is not limited to:\n" + 
    		"\n" + 
    		"(a)    Name\n" + 
    		"(b)   Landline or mobile number\n" + 
    		"(c)    E-mail address\n" + 
    		"(d)   ID & Password\n" + 
    		"(e)   Information about any operational aspects of the App and/or the Boiler Products connected to the App\n" + 
    		"(f)     Information about any errors occurring to the App and/or the Boiler Products connected to the App\n" + 
    		"\n" + 
    		"4.3   Non-provision of User Data as defined in clause 2 and 4.2 by the User may restrict access to and use of the Service wholly or partly.\n" + 
    		"\n" + 
    		"4.4    The Company may outsource the processing of User Data to third parties with the User\u2019s consent for the purpose of the provision of the Service subject to certain legal safeguards specified in the Data Protection Act 1998 (the DPA) and any other relevant legislation and regulations. The User may consent by ticking a box contained in this Policy displayed as part of the registration stage of the App.\n" + 
    		"\n" + 
    		"\n" + 
    		"5          User Data: processing period\n" + 
    		"\n" + 
    		"The Company may process User Data for a period of up to 3 years immediately after the cancellation or termination of the Service by either the Company or the User. The Company will endeavor to delete the data immediately but where this is not possible in certain cases the data is stored and archived until such time it can be expunged.\n" + 
    		"\n" + 
    		"\n" + 
    		"6          User Data: provision to third parties\n" + 
    		"\n" + 
    		"6.1     Subject to clause 4.4, the Company shall not provide User Data to third parties.\n" + 
    		"\n" + 
    		"6.2     Notwithstanding clause 6.1, the Company may provide User Data to third parties with the User\u2019s consent where relevant regulations require to do so. The User\u2019s consent may be obtained in the manner specified in clause 4.4.\n" + 
    		"\n" + 
    		"\n" + 
    		"7          User rights and obligations\n" + 
    		"\n" + 
    		"7.1    The Company will process all User Data in line with the User\u2019s rights, in particular their right to\n" + 
    		"\n" + 
    		"(a)    Request access to any data held about them by the Company.\n" + 
    		"(b)   Prevent the processing of their data for direct-marketing purposes.\n" + 
    		"(c)    Ask to have inaccurate data amended.\n" + 
    		"(d)   Prevent processing that is likely to cause damage or distress to themselves or anyone else.\n" + 
    		"\n" + 
    		"7.2    The User may make subject access requests to the Company for User Data held about them.  Any such request must be made in writing to the Data Protection Officer (see clause 10), which shall be processed by the Company within a reasonable period of time.\n" + 
    		"\n" + 
    		"7.3    Where the User makes a request as specified in clause 7.1 and 7.2, the Company shall suspend processing User Data until and unless processing such a request is complete as far as reasonable practicable.\n" + 
    		"\n" + 
    		"7.4    Any request specified in clause 7.1 and 7.2 may be made via the legal representative of the User or any other person who has the User\u2019s authority to make any such request, which must be in writing to the Data Protection Officer (see clause 10).\n" + 
    		"\n" + 
    		"\n" + 
    		"8          Destruction of User Data\n" + 
    		"\n" + 
    		"Where User Data are not required for the purpose of the provision of relevant services or products provided by the Company, subject to clause 5, the Company shall use reasonable endeavours to destroy User Data in the following manner immediately after the cancellation or termination of the Service howsoever arising:\n" + 
    		"\n" + 
    		"8.1     User Data shall be transferred to the Company\u2019s designated database, stored for a reasonable period of time, or destroyed immediately. The Company shall process User Data transferred to the database, subject to the DPA and any other relevant legislation and regulations.\n" + 
    		"\n" + 
    		"8.2       The Company shall destroy User Data within 5 working days immediately after the expiry of the processing period as specified in clause 5, or the date on which the Company determines that User Data may not be required due to the cancellation or termination of the Service howsoever arising.\n" + 
    		"\n" + 
    		"8.3       Any electronic data shall be destroyed by way of technical means that prevent the restoration of such destroyed data and any other data in non-electronic formats shall be destroyed by way of shredding or incinerating.\n" + 
    		"\n" + 
    		"\n" + 
    		"9          Data Security\n" + 
    		"\n" + 
    		"The Company will take appropriate and proportionate security measures against unlawful or unauthorized processing of User Data, and against the accidental loss of, or damage to, User Data.  The Company shall have in place procedures and technologies to maintain the security of all User Data from the point of collection to the point of destruction as follows:\n" + 
    		"\n" + 
    		"(a)    Provision of training to a designated Data Protection Officer.\n" + 
    		"(b)   Undertaking quarterly internal audits.\n" + 
    		"(c)    Periodically reviewing and updating this Policy and ensuring compliance with it.\n" + 
    		"(d)   Encryption of User Data.\n" + 
    		"(e)   Installing, running, and maintaining firewall programmes in a secure location.\n" + 
    		"(f)     Limiting access to User Data to a designated Data Protection Officer and any other authorised personnel via the Company\u2019s access prevention system.\n" + 
    		"(g)    Keeping accurate records of logging-in to the Company\u2019s system in relation to this Policy for a minimum period of 6 months using a secure function.\n" + 
    		"(h)   Storing documents, USBs, or any other electronic and non-electronic materials that contain User Data in a secure location with a locking mechanism.\n" + 
    		"\n" + 
    		"\n" + 
    		"10      Data Protection Officer\n" + 
    		"\n" + 
    		"The Data Protection Officer is responsible for ensuring compliance with the DPA and this Policy and dealing with complaints or suggestions from the User. Any questions about the operation of this Policy or any concerns that this Policy has not been followed should be referred in the first instance to the Data Protection Officer. The post is held by:\n" + 
    		"\n" + 
    		"Name: Alex Sample\n" + 
    		"Department: Information Management Team\n" + 
    		"Telephone: +00 0 0000 0000\n" + 
    		"Email address: privacy@vendor.example\n" + 
    		"\n" + 
    		"\n" + 
    		"11. Changes to this Policy\n" + 
    		"\n" + 
    		"The Company reserves the right to change this Policy at any time as required by any relevant legislation, regulations, or its Policy.  The Company will notify the User of those changes no later than 7 working days prior to the changes to take effect by way of announcements displayed on the Company\u2019s website (www.vendor.example) or by emails or SMS.\n" + 
    		"\n" + 
    		"\n" + 
    		"";
    
    /**
     * Full text of the second agreement, placed into the second TextView; like the first, it is a
     * single concatenated constant with embedded line breaks.
     */
    private String strAgree2 = "Terms of Service\n" + 
    		"\n" + 
    		"\n" + 
    		"1. Purpose\n" + 
    		"\n" + 
    		"2. Definitions\n" + 
    		"\n" + 
    		"3. Publication and Revision of Terms\n" + 
    		"\n" + 
    		"4. Interpretation of Terms\n" + 
    		"\n" + 
    		"5. Privacy and Data Protection Obligations\n" + 
    		"\n" + 
    		"6. Notification to Users\n" + 
    		"\n" + 
    		"7. Company\u2019s Obligations\n" + 
    		"\n" + 
    		"8. Provision of Service\n" + 
    		"\n" + 
    		"9. Suspension of Service\n" + 
    		"\n" + 
    		"10. Termination of Service\n" + 
    		"\n" + 
    		"11. Use and Limitation of Service\n" + 
    		"\n" + 
    		"12. Provision of Information\n" + 
    		"\n" + 
    		"13. Restrictions\n" + 
    		"\n" + 
    		"14. Limitation of Liability\n" + 
    		"\n" + 
    		"15. Governing Law and Jurisdiction\n" + 
    		"\n" + 
    		"Supplementary provision\n" + 
    		"\n" + 
    		"\n" + 
    		"1. Purpose\n" + 
    		"\n" + 
    		"The purpose of the Terms of Service (\u2018the Agreement\u2019) is to stipulate the rights and obligations of NAVIEN LIMITED (\u2018the Company\u2019) and the User in relation to the use of Navien Smart Care (the Service) provided by the Company. This Agreement is a binding contract between the Company and the User regarding the Service.\n" + 
    		"\n" + 
    		"\n" + 
    		"2. Definitions\n" + 
    		"\n" + 
    		"The following definitions apply in this Agreement.\n" + 
    		"\n" + 
    		"App: NAVIEN WiFi SMART TOK Room Controller, which is a mobile application software (to be connected to the Boiler Products) available on the Company\u2019s website for the User to download and install onto their smartphone.\n" + 
    		"\n" + 
    		"Boiler Products: the boiler products connected to the App via smartphones.\n" + 
    		"\n" + 
    		"Data Protection Policy: a policy that sets out the principles and legal conditions in relation to obtaining, handling, processing, transportation and storage of User Data in the course of the use and provision of the Service.\n" + 
    		"\n" + 
    		"ID: a combination of letters, characters or numbers supplied by the User in order to identify themselves for the purpose of using the Service and protecting User Data.\n" + 
    		"\n" + 
    		"Navien Smart Care (the Service): the services to be provided by the Company under this Agreement in connection with the User\u2019s downloading and installing the App which consist of:\n" + 
    		"\n" + 
    		"1)      Smart Remote Control Service: enables the User to remotely control the Boiler Products via the App, and\n" + 
    		"2)      Error Notification Service: notifies the User of errors occurring to and state information of the Boiler Products connected to the App\n" + 
    		"\n" + 
    		"Passwords: a combination of letters, characters or numbers supplied by the User for the purpose of logging in to access and use the Service and for protecting User Data.\n" + 
    		"\n" + 
    		"User: the user who uses the Service provided by the Company under this Agreement.\n" + 
    		"\n" + 
    		"User Pay Service: any service as part of and/or in addition to the Service which the Company may introduce from time to time for a fee payable by the User to the Company.\n" + 
    		"\n" + 
    		"User Pay Service Agreement: collectively refers to any terms of use, terms of services, and/or agreements that the Company may introduce from time to time in connection with the User Pay Service.\n" + 
    		"\n" + 
    		"User Data: personal information, including financial information, provided by the User to the Company in the course of using the Service and personal information of the User collected by the Company in the course of the provision of the Service. Personal data can be factual (for example, a name, address or date of birth) or it can be an opinion about that person, their actions and behavior.\n" + 
    		"\n" + 
    		"\n" + 
    		"3. Publication and revision of terms\n" + 
    		"\n" + 
    		"3.1 The Company shall display this Agreement on the registration page of the App.\n" + 
    		"\n" + 
    		"3.2 The Company reserves the right to make reasonable changes to any terms of this Agreement so far as relevant legislation and regulations permit.\n" + 
    		"\n" + 
    		"3.3 Where the Company changes any terms of this Agreement, it shall display the effective date of any change(s), the reasons for the change(s) and the amended Agreement in accordance with clause 3.1 of this Agreement for 30 calendar days immediately before the effective date of the change(s).\n" + 
    		"\n" + 
    		"3.4 Where the Company views that any change(s) may adversely affect the User, it may notify the User of the details of such change(s) via electronic communication such as emails or e-messaging within a reasonable period in addition to displaying the same as in clause 3.3.\n" + 
    		"\n" + 
    		"\n" + 
    		"4. Interpretation of the Agreement and the User Pay Service Agreement\n" + 
    		"\n" + 
    		"4.1 The Company reserves the right to apply additional terms to the User Pay Service Agreement. If there is any inconsistency between any of the terms of this Agreement and the User Pay Service Agreement, the terms of the User Pay Service Agreement shall prevail.\n" + 
    		"\n" + 
    		"4.2 Any term(s) or interpretation that are not determined in this Agreement shall be subject to the User Pay Service Agreement, relevant legislation or regulations, and/or industry custom and practice.\n" + 
    		"\n" + 
    		"\n" + 
    		"5. Privacy and data protection obligations\n" + 
    		"\n" + 
    		"5.1 The Company shall use reasonable endeavors to protect User Data in accordance with the Data Protection Act 1998 and any other relevant legislation and regulations.\n" + 
    		"\n" + 
    		"5.2 The Company shall use reasonable endeavours to protect User Data and display the list of information required and the purpose of collecting User Data as part of its Data Protection Policy.\n" + 
    		"\n" + 
    		"5.3 The Company shall comply with relevant legislation and regulations and its Data Protection Policy relating to its dealings of User Data in the course of providing the Service and any User Pay Service under this Agreement and/or the User Pay Service Agreement.\n" + 
    		"\n" + 
    		"\n" + 
    		"6. Notification to the User\n" + 
    		"\n" + 
    		"The Company may notify the User of any changes, announcements, or any other relevant information by way of e-mails or SMS unless stated otherwise in this Agreement.\n" + 
    		"\n" + 
    		"\n" + 
    		"7. Company\u2019s Obligations\n" + 
    		"\n" + 
    		"7.1 The Company shall use reasonable endeavours to provide the Service to the User in accordance with this Agreement in all material respects.\n" + 
    		"\n" + 
    		"7.2 The Company shall use reasonable endeavours to observe any relevant rules and regulations and any other reasonable requirements for the purpose of the provision of the Service under this Agreement, provided that it shall not be liable if, as a result of such observation, it is in breach of any of its obligations under this Agreement.\n" + 
    		"\n" + 
    		"7.3 The Company shall have an appropriate and proportionate security system in place to protect User Data for the purpose of ensuring the secure and safe use of the Service by the User and compliance with the Data Protection Policy displayed on its website (www.vendor.example).\n" + 
    		"\n" + 
    		"7.4 The Company shall investigate and review any complaints or suggestions from the User so far as they are considered reasonable, in which case the Company shall respond to the User via emails and inform them of relevant details including complaints handling procedures and the outcome.\n" + 
    		"\n" + 
    		"\n" + 
    		"8. Provision of Service\n" + 
    		"\n" + 
    		"8.1 The Company shall provide the User with the Service in the following manner:\n" + 
    		"\n" + 
    		"8.1.1 The Company shall provide the Service seven days a week, 24 hours a day including Bank Holidays and Public Holidays free of charge during the initial 3 year period from the date of registration of the App. The Service may be subject to the User Pay Service Agreement or any other relevant agreement that may be entered into as the Company may decide from time to time or at the expiry of the initial 3 year period, whichever is earlier.\n" + 
    		"\n" + 
    		"8.2   Error Notification Service shall be provided in the following manner:\n" + 
    		"\n" + 
    		"8.2.1 The User shall be notified of errors occurring to the Boiler Products via the App whilst the User is logged into the App.\n" + 
    		"\n" + 
    		"8.3 The Company reserves the right to make reasonable changes to any aspect of the Service in its sole and absolute discretion. Any such changes shall be notified to the User in the manner specified in clause 6.\n" + 
    		"\n" + 
    		"\n" + 
    		"9. Suspension of Service\n" + 
    		"\n" + 
    		"9.1 The Company may suspend the provision of the Service in the event of scheduled or ad-hoc maintenance of IT or any other relevant facilities, communication disruptions or any other occasions caused by operational or technical reasons. The Company shall notify the User in the manner specified in clause 6 prior to any suspension as far as reasonably practicable, or after the occurrence if it is not reasonably practicable to do so.\n" + 
    		"\n" + 
    		"9.2 The Company shall not be liable to the User for any loss as a result of suspension of the Service, whether in contract, tort (including negligence), for breach of statutory duty, or otherwise, arising under or in connection with this Agreement, except where any such loss is wholly caused by the Company.\n" + 
    		"\n" + 
    		"\n" + 
    		"10. Termination of Service\n" + 
    		"\n" + 
    		"The Company may terminate the Service partly or wholly at its sole and absolute discretion if:\n" + 
    		"\n" + 
    		"    (a) The Company discontinues the provision of the App;\n" + 
    		"(b) The User uses the Service significantly less than a reasonable level which the Company may determine from time to time; or\n" + 
    		"(c) There are no benefits to the Company and/or the User in the provision of the Service, or any circumstances not within the Company\u2019s reasonable control that necessitate the termination of the Service;\n" + 
    		"subject to clause 14.\n" + 
    		"\n" + 
    		"\n" + 
    		"11. Use and Limitation of Service\n" + 
    		"\n" + 
    		"11.1 The User may log in to the App by entering User Data and use the Service.\n" + 
    		"\n" + 
    		"11.2 User Data for the purpose of clause 11.1 includes:\n" + 
    		"\n" + 
    		"    (a) Name\n" + 
    		"    (b) Landline or mobile number\n" + 
    		"    (c) E-mail address\n" + 
    		"    (d) ID & Password\n" + 
    		"\n" + 
    		"11.3 The User shall agree to this Agreement and the Data Protection Policy, failing which use of the Service may be limited.\n" + 
    		"\n" + 
    		"11.4 The User must have access to smartphones, WiFi, or any other relevant device or facilities in order to use the Service.\n" + 
    		"\n" + 
    		"11.5 The User may use the Service seven days a week, 24 hours a day including Bank Holidays and Public Holidays subject to clause 9 and 10.\n" + 
    		"\n" + 
    		"11.6 The User\u2019s ID shall become dormant in the event of non-use of the Service for over a continuous period of 1 year. The User may resume the use of the Service by re-registering User Data in the App.\n" + 
    		"\n" + 
    		"\n" + 
    		"12. Provision of information\n" + 
    		"\n" + 
    		"12.1 The Company may provide the User with information relevant to the Service via electronic communication such as e-mails subject to clause 5.\n" + 
    		"\n" + 
    		"12.2 The Company shall obtain the User\u2019s prior consent in the event of providing information referred to in clause 12.1 via landline, mobile phones or facsimile machine. The User may consent by ticking a box contained in this Agreement displayed as part of the registration stage of the App.\n" + 
    		"\n" + 
    		"12.3 The Company may place advertisements on and in connection with the Service on its website, the App, e-mails, or any other relevant media. The User may unsubscribe any such emails containing advertisements by ticking a box contained in such emails.\n" + 
    		"\n" + 
    		"\n" + 
    		"13. Restrictions\n" + 
    		"\n" + 
    		"13.1 The Company may issue warnings to the User or restrict the User\u2019s use of the Service temporarily or permanently where the User is in breach of this Agreement and/or cause disruptions to the provision and operation of the Service.\n" + 
    		"\n" + 
    		"13.2 The Company shall notify the User of any such restrictions as specified in clause 13.1 in accordance with clause 6.\n" + 
    		"\n" + 
    		"13.3 The User may appeal against the Company\u2019s decision made in accordance with clause 13.1. Where the Company decides to uphold the appeal, it may resume the Service to the User immediately as far as reasonably practicable.\n" + 
    		"\n" + 
    		"\n" + 
    		"14. Limitation of liability\n" + 
    		"\n" + 
    		"The Company shall neither be in breach of this Agreement nor liable for delay in providing, or failure to provide the Service or any of its obligations under this Agreement if such delay or failure results from\n" + 
    		"\n" + 
    		"(a) events, circumstances or causes beyond its reasonable control, or\n" + 
    		"(b) problems caused to Internet sharer softwares owned by the Uswer, Internet connections, loss of smartphones, ID or Passwords.\n" + 
    		"\n" + 
    		"\n" + 
    		"15. Governing law and Jurisdiction\n" + 
    		"\n" + 
    		"15.1 This Agreement and any dispute or claim (including non-contractual disputes or claims) arising out of or in connection with it or its subject matter or formation shall be governed by and construed in accordance with the law of England and Wales.\n" + 
    		"\n" + 
    		"15.2 The courts of England and Wales shall have non-exclusive jurisdiction to settle any dispute or claim (including non-contractual disputes or claims) arising out of or in connection with this Agreement or its subject matter or formation.\n" + 
    		"\n" + 
    		"\n" + 
    		"Supplementary provision\n" + 
    		"\n" + 
    		"This Agreement shall apply with effect from [DD/MM/YYYY].\n" + 
    		"\n" + 
    		"\n" + 
    		"";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.login_agree);			
		
		// Registered first so finish broadcasts from other screens reach this one while it is
		// alive; onDestroy unregisters it.
		registerReceiver();

		util = new NwUtil(this);
		// Reloads the shared static map each time this screen is created, so it reflects the
		// latest saved login values.
		hashMap = loadLoginData();
		
		// The two agreement texts go into separate TextViews, first agreement then second.
		TextView tvAgree = (TextView)findViewById(R.id.agree_view);	
		tvAgree.setText(strAgree1);
		TextView tvAgree02 = (TextView)findViewById(R.id.agree_view02);	
		tvAgree02.setText(strAgree2);
		
		btnCheck01 = (ImageButton)findViewById(R.id.btnCheckBox01);
		// Returning false leaves the touch unconsumed, so the normal click handling below still
		// runs; the same pattern repeats for every button here.
		btnCheck01.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});		
		
		// A tap only ever checks: it sets the flag and swaps in the checked image, and a second
		// tap leaves it checked.
		btnCheck01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bCheckClick01 = true;
				// The visual state is carried only by the background drawable; the flag is what
				// the agree button actually tests.
				btnCheck01.setBackgroundResource(R.drawable.loginagree_check_btn);
			}
		});
		
		btnCheck02 = (ImageButton)findViewById(R.id.btnCheckBox02);
		btnCheck02.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});		
		
		// Mirrors the first check image: the tap sets the second flag and shows the checked
		// drawable.
		btnCheck02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bCheckClick02 = true;
				btnCheck02.setBackgroundResource(R.drawable.loginagree_check_btn);
			}
		});
		
		btnAgree = (Button)findViewById(R.id.btn_membership02);
		btnAgree.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});	
		
		// The agree button is the only path forward to registration.
		btnAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Both check images must have been tapped. For example, tapping only the first
				// leaves the second flag false, so the else branch shows the toast instead.
				if (bCheckClick01 && bCheckClick02){
					Intent intent = new Intent(LoginAgree.this, LoginRegister.class);
					// This screen is not finished here, so it stays on the back stack beneath
					// LoginRegister until a broadcast or the back key closes it.
					startActivity(intent);
				}				
				else
				{
					// Shown briefly when at least one agreement has not been checked; the activity
					// stays open.
					Toast.makeText( LoginAgree.this, R.string.login_agree_text01, Toast.LENGTH_SHORT ).show();
				}
			}
		});
		
		btnDisAgree = (Button)findViewById(R.id.btn_Nomembership01);
		btnDisAgree.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});	
		
		// Declining closes only this activity; no preference or flag is changed.
		btnDisAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Looked up before initWebView, because the WebView client's callbacks toggle this overlay
		// as soon as loading starts.
		loadingProgrdess = (LinearLayout)findViewById(R.id.loadingProgress);

		// Called last, so the page starts loading only after all views and fields are in place.
		initWebView();
	}
	/**
	 * Configures the WebView and starts loading the policy page; the KDWebViewClient installed
	 * here drives the loading overlay.
	 */
	private void initWebView() {

		mWebView = (WebView)findViewById(R.id.webview);

		// JavaScript is enabled for the remote page, while saving passwords and form data is
		// turned off.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSavePassword( false );
		mWebView.getSettings().setSaveFormData( false );
		// A cached copy is used whenever one exists, even a stale one, and the network is used
		// only when nothing is cached.
		mWebView.getSettings().setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK );
		mWebView.getSettings().setAppCacheEnabled( true );
		
		// Must be installed before loadUrl so the first page start already shows the overlay and
		// links stay inside this view.
		mWebView.setWebViewClient(new KDWebViewClient());
		
		mWebView.setVerticalScrollBarEnabled( true );
		mWebView.setVerticalScrollbarOverlay( true );
		
		mWebView.setHorizontalScrollBarEnabled( true );
		mWebView.setHorizontalScrollbarOverlay( true );
		
		mWebView.setScrollbarFadingEnabled( true );
		
		// These rendering settings are applied only up to API 26; newer releases skip them.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O){
			mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			mWebView.getSettings().setEnableSmoothTransition(true);
		}
		// The never-allow mixed-content constant exists from API 21, hence the version check; http
		// resources on the https page are then blocked.
		if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT){
			mWebView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		
		// Fixed address of the remote policy document; loading is asynchronous, and the client
		// callbacks below report progress.
		mWebView.loadUrl("https://privacy.vendor.example/docs/view?serviceCode=8&docType=P");
		

	}
	
	
	
	/**
	 * Ties the loading overlay to the page lifecycle, keeps navigation inside this WebView, and
	 * reports certificate errors in a dialog.
	 */
	private class KDWebViewClient extends WebViewClient{
        @Override        
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
			// The overlay appears at each page start, including links the user follows inside the
			// view.
			loadingProgrdess.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL, whatever its scheme or host, is loaded in this same WebView, and
            // returning true tells the framework the navigation has been handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
			// Hides the overlay once the page has finished loading.
			loadingProgrdess.setVisibility(View.GONE);
        }

        /**
         * This request-based overload is invoked from API 23 onward and fires for subresource
         * failures as well, so the overlay can disappear before the main page has finished.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
			loadingProgrdess.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
			// An HTTP error status also hides the overlay; the error page body itself still
			// renders.
			loadingProgrdess.setVisibility(View.GONE);
        }

        


        /**
         * Every certificate problem ends with the load cancelled; the dialog only tells the user
         * which kind of problem occurred.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			loadingProgrdess.setVisibility(View.GONE);
            String message = null;
            // Untrusted, expired, host-mismatch and not-yet-valid certificates all get the first
            // message. Any other primary error, such as a date-invalid or generic SSL error, gets
            // the second.
            switch (error.getPrimaryError()){
                case SslError.SSL_UNTRUSTED: 
                message = getString(R.string.ssl_msg_1);
                break;

                case SslError.SSL_EXPIRED:
                case SslError.SSL_IDMISMATCH:
                case SslError.SSL_NOTYETVALID:
                message = getString(R.string.ssl_msg_1);
                break;
                default:
                message = getString(R.string.ssl_msg_2);
                break;
            }

            // Built on the activity rather than the view, so the dialog belongs to this screen's
            // window.
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginAgree.this);

            builder.setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling tells the WebView not to proceed with the insecure
                        // connection; the handler is resolved by whichever button the user
                        // presses.
                        handler.cancel();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same outcome as the positive button, so the choice of button never
                        // changes the result.
                        handler.cancel();
                    }
                })
                .setCancelable(false)
                .show();
        }

 
	}
	
	/**
	 * Splits text into lines that each fit within width pixels as measured by paint. It joins the
	 * lines with \n and drops the last trailing newline.
	 */
	public String breakText(Paint paint, String text, int width) {
        StringBuilder sb = new StringBuilder();
        int willDraw = 0;
        while (true) {
            // Measures forward from the start of the remaining text and returns how many
            // characters fit in width; it returns 0 once the text is empty.
            willDraw = paint.breakText(text, true, width, null);
            if (willDraw > 0) {
                // For example, "abcdef" where four characters fit gives "abcd\n", then "ef\n",
                // then 0 on the empty remainder, so the result is "abcd\nef".
                sb.append(text.substring(0, willDraw)).append("\n");
                text = text.substring(willDraw);
            }

            if(willDraw <=0 ) {
                break;
            }
        }
        // Removes the single newline appended after the last chunk.
        return sb.toString().substring(0, sb.length() - 1);
    }
	
    /**
     * Same line-splitting algorithm as the String overload, but the text is first read from the
     * string resource resId.
     */
    public String breakText(Paint paint, int resId, int width) {
    	
        String text = getResources().getString(resId);
        StringBuilder sb = new StringBuilder();
        int willDraw = 0;
        while (true) {
            willDraw = paint.breakText(text, true, width, null);
            if (willDraw > 0) {
                sb.append(text.substring(0, willDraw)).append("\n");
                text = text.substring(willDraw);
            }

            if(willDraw <=0 ) {
                break;
            }
        }
        return sb.toString().substring(0, sb.length() - 1);
    }	
    
	/**
	 * Pairs with the registration in onCreate; both calls must stay in step, since unregistering a
	 * receiver that was never registered throws.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver so broadcasts are not delivered to a destroyed activity.
		unregisterReceiver(appReceiver);
	}
	
	/**
	 * Lets other screens close this one by broadcast, and the Home key path below also reaches it
	 * through its own finish broadcast.
	 */
	public final BroadcastReceiver appReceiver = new BroadcastReceiver(){    public void onReceive(Context context, android.content.Intent intent) 
	    {
	     	String action = intent.getAction();
	     	
	     	// The finish, return-to-main and return-to-gateway actions all lead to the same
	     	// result: this activity closes.
	     	if(action.equals("com.n_SmartTok.appfinish")){
	     		finish();
	     	}
	     	else if(action.equals("com.n_SmartTok.appmainreturn")) {
	     		finish();
	 		}
	     	else if(action.equals("com.n_SmartTok.appgatewayreturn")) {
	     		finish();
	 		}		
	    }};
	    
	/**
	 * This no-argument overload builds the action filter and hands it to Context's two-argument
	 * registerReceiver.
	 */
	public void registerReceiver() {
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction("com.n_SmartTok.appfinish");
		netFilter.addAction("com.n_SmartTok.appmainreturn");
		netFilter.addAction("com.n_SmartTok.appgatewayreturn");	
		// The dialog-close action is also delivered to the receiver, but it matches none of the
		// receiver's branches, so the activity stays open.
		netFilter.addAction("com.n_SmartTok.appdialogclose");	
		
		// Registers a copy of netFilter built with IntentFilter's copy constructor; the copy holds
		// the same four actions.
		registerReceiver(appReceiver, new IntentFilter(netFilter));
	}   
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the Home key code takes this branch; every other key goes straight to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_HOME){
			try {
				// The logout endpoint is the shared server base URL plus a fixed page name.
				String url = MainApplication.SERVER_URL + "mobile_logout.asp";
				// The saved id is form-encoded as UTF-8. If none was saved, the map holds the
				// literal text "null", which is sent as the id.
				String param = "UserID=" + URLEncoder.encode(hashMap.get("id").toString(), "UTF-8");
				
				// Android forbids network calls on the main thread, so the POST runs on a new
				// thread. Its response is ignored, and the key handling does not wait for it.
				new Thread(new Runnable() {
					public void run() {
						excutePost(url, param);
					}
				}).start();
				Log.e("Logout", "logout!!");
			} catch (Exception e) {
				e.printStackTrace();
			}					
			// This broadcast also reaches this activity's own receiver, so finish is requested
			// twice; finish on an already finishing activity is harmless.
			Intent intent = new Intent("com.n_SmartTok.appfinish");		
			sendBroadcast(intent);
			finish();
		}

		// The key event is still passed to the default handling after this screen has been
		// finished.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Copies the saved login values into a new map, falling back to "F" for the two state flags
	 * and the text "null" for the id, password and encoded id.
	 */
	public HashMap loadLoginData(){
		HashMap hashMap = new HashMap();
		// Reads the private preferences file named "LoginData"; reading a file that does not exist
		// yet yields the defaults below.
		SharedPreferences prefs = getSharedPreferences("LoginData", Activity.MODE_PRIVATE);
		hashMap.put("autoLogin", prefs.getString("autoLogin", "F"));
		hashMap.put("loginState", prefs.getString("loginState", "F"));
		hashMap.put("id", prefs.getString("id", "null"));
		hashMap.put("pw", prefs.getString("pw", "null"));
		hashMap.put("encodingUserid", prefs.getString("encodingUserid", "null"));
		
		return hashMap;		
	}
	
	/**
	 * Sends phrase as a form-encoded POST body to targetURL and returns the response text. It
	 * returns null on any exception, including a bad URL, connect failure or error status.
	 */
	public static String excutePost(String targetURL, String phrase) {
        HttpURLConnection con = null;
        try {
    		URL url = new URL(targetURL);
	    	// The connection is wrapped by Firebase Performance Monitoring so this request is
	    	// recorded; the cast assumes an http or https URL.
	    	con = (HttpURLConnection) FirebasePerfUrlConnection.instrument( url.openConnection() );
        	
        	con.setRequestMethod("POST");		
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");			
			// The length comes from phrase encoded in the platform default charset, which matches
			// the bytes sent below as long as phrase is plain ASCII, as URL-encoded text is.
			con.setRequestProperty("Content-Length", "" + Integer.toString(phrase.getBytes().length));
			con.setRequestProperty("Content-Language", "UTF-8");

			con.setUseCaches(false);
			con.setDoInput(true);
			// Output must be enabled before getOutputStream, or the request body cannot be
			// written.
			con.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream (con.getOutputStream());
            // writeBytes keeps only the low byte of each char, which is exact for URL-encoded
            // ASCII text.
            wr.writeBytes(phrase);
            wr.flush();
            wr.close();
			
			//Get Response	
			InputStream is = con.getInputStream();
			// The reader decodes with the platform default charset, since none is given.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer(); 
			while((line = rd.readLine()) != null) {
				response.append(line);
				// Each line's terminator is replaced by '\r'. For example, a body "ok\nyes"
				// returns "ok\ryes\r".
				response.append('\r');
			}
			rd.close();
			return response.toString();

        } catch (Exception e) {			//network error
        	e.printStackTrace();
            // Any exception is printed and reported to the caller only as null.
            return null;
        } finally {
            // Runs on both success and failure to release the connection; it is skipped when
            // opening the connection itself failed and con is still null.
            if(con != null) {
                con.disconnect();
            }
        }
	}
	/**
	 * Required by the implemented interface; the buttons here use their own listeners, so this
	 * body does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
