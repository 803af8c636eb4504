package com.zennezo.ui.fragment.registrations;

/**
 * Additional-info form of Great Britain and Australia: the international form (consents for the
 * device's language, no ZIP or postal code).
 */
public class AuGbAdditionInformationController extends DefaultAdditionInformationController {
}
