/*
 * Builds sixteen int arrays once, when the class initializes. Each array is indexed by a
 * DocumentTypeEnum ordinal and holds a small positive case number for the constants it covers. A
 * lookup reads table[type.ordinal()], and the number read back selects a case. Every array is
 * filled in a single fixed pass by the static block, and each must be created before the lines
 * that write into it through the class-qualified name. Tables differ only in which constants they
 * cover and what numbers they give them, so two tables can return different numbers for the same
 * constant.
 */
package app.document.mapping;

import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum;

/**
 * Lookup tables that map each {@link DocumentTypeEnum} ordinal to the case index
 * used by switch statements over document types. Ordinals without an entry map to 0.
 */
public final class DocumentTypeSwitchMap
{
	/**
	 * Covers PASSPORT alone, as case 1.
	 */
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum;
	/**
	 * Covers ID_CARD as 1 and PASSPORT as 2; the table with three trailing dollar signs has the
	 * same two-entry layout.
	 */
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$;
	/**
	 * Covers ID_CARD alone, as case 1, as do the tables with four, six and seven trailing dollar
	 * signs.
	 */
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$;
	/**
	 * Holds the same contents as the table with one trailing dollar sign, but it is a separate
	 * array, so a write to one leaves the other unchanged.
	 */
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$;
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$;
	/**
	 * The only table that numbers the five listed constants in the order ID_CARD, PASSPORT,
	 * RESIDENCE_PERMIT, DRIVER_LICENSE, OTHER, as 1 through 5.
	 */
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$;
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$;
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$;
	/**
	 * First of eight tables, with eight to fifteen trailing dollar signs, whose contents are
	 * identical: PASSPORT, RESIDENCE_PERMIT, ID_CARD, OTHER, DRIVER_LICENSE as 1 through 5.
	 */
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$;
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$;
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$;
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$;
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$;
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$;
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$$;
	public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$$$;

	/**
	 * Runs once, on first use of the class, before code outside this class can read any field.
	 * Each array is sized from DocumentTypeEnum.values().length and indexed by ordinal(), so its
	 * entries follow the constants themselves even if the enum's declaration order changes. A
	 * constant added to the enum gets a slot in every table that stays 0 until an assignment is
	 * added here. Every final field is assigned exactly once in this block, as the language
	 * requires of a blank static final.
	 */
	static
	{
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.PASSPORT.ordinal()] = 1;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.ID_CARD.ordinal()] = 1;
		// Writes through the array created on the line above. Swapping the two lines would index a
		// field that is still null, and class initialization would fail with
		// ExceptionInInitializerError.
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$[DocumentTypeEnum.PASSPORT.ordinal()] = 2;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.ID_CARD.ordinal()] = 1;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.ID_CARD.ordinal()] = 1;
		// Completes the second two-entry table, so ID_CARD reads 1 and PASSPORT reads 2 here as
		// well.
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$[DocumentTypeEnum.PASSPORT.ordinal()] = 2;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.ID_CARD.ordinal()] = 1;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.ID_CARD.ordinal()] = 1;
		// Fills the remaining four entries of the five-entry table. For example, DRIVER_LICENSE
		// looks up 4 here.
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$[DocumentTypeEnum.PASSPORT.ordinal()] = 2;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$[DocumentTypeEnum.RESIDENCE_PERMIT.ordinal()] = 3;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$[DocumentTypeEnum.DRIVER_LICENSE.ordinal()] = 4;
		// After this line all five listed constants hold distinct nonzero numbers in this table,
		// so a lookup can tell any of them apart from a constant the table does not list.
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$[DocumentTypeEnum.OTHER.ordinal()] = 5;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.ID_CARD.ordinal()] = 1;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.ID_CARD.ordinal()] = 1;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.PASSPORT.ordinal()] = 1;
		// Starts the second ordering. Here RESIDENCE_PERMIT is 2 and ID_CARD is 3, while in the
		// five-dollar table ID_CARD is 1 and RESIDENCE_PERMIT is 3. A case number only has meaning
		// against the table it came from.
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$[DocumentTypeEnum.RESIDENCE_PERMIT.ordinal()] = 2;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$[DocumentTypeEnum.ID_CARD.ordinal()] = 3;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$[DocumentTypeEnum.OTHER.ordinal()] = 4;
		// Worked lookup: DRIVER_LICENSE reads 5 from this table, 4 from the table with five
		// trailing dollar signs, and 0 from the table with none.
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$[DocumentTypeEnum.DRIVER_LICENSE.ordinal()] = 5;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.PASSPORT.ordinal()] = 1;
		// Repeats the five assignments for the next table. Each table from here to the end gets
		// PASSPORT 1, RESIDENCE_PERMIT 2, ID_CARD 3, OTHER 4 and DRIVER_LICENSE 5.
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$[DocumentTypeEnum.RESIDENCE_PERMIT.ordinal()] = 2;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$[DocumentTypeEnum.ID_CARD.ordinal()] = 3;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$[DocumentTypeEnum.OTHER.ordinal()] = 4;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$[DocumentTypeEnum.DRIVER_LICENSE.ordinal()] = 5;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.PASSPORT.ordinal()] = 1;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$[DocumentTypeEnum.RESIDENCE_PERMIT.ordinal()] = 2;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$[DocumentTypeEnum.ID_CARD.ordinal()] = 3;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$[DocumentTypeEnum.OTHER.ordinal()] = 4;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$[DocumentTypeEnum.DRIVER_LICENSE.ordinal()] = 5;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.PASSPORT.ordinal()] = 1;
		// Same ordering again, written into the table with eleven trailing dollar signs, which was
		// created on the line above.
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$[DocumentTypeEnum.RESIDENCE_PERMIT.ordinal()] = 2;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$[DocumentTypeEnum.ID_CARD.ordinal()] = 3;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$[DocumentTypeEnum.OTHER.ordinal()] = 4;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$[DocumentTypeEnum.DRIVER_LICENSE.ordinal()] = 5;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.PASSPORT.ordinal()] = 1;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$[DocumentTypeEnum.RESIDENCE_PERMIT.ordinal()] = 2;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$[DocumentTypeEnum.ID_CARD.ordinal()] = 3;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$[DocumentTypeEnum.OTHER.ordinal()] = 4;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$[DocumentTypeEnum.DRIVER_LICENSE.ordinal()] = 5;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.PASSPORT.ordinal()] = 1;
		// Same ordering, written into the table with thirteen trailing dollar signs. Like every
		// write in this block, it depends on the creation line just before it having run.
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$[DocumentTypeEnum.RESIDENCE_PERMIT.ordinal()] = 2;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$[DocumentTypeEnum.ID_CARD.ordinal()] = 3;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$[DocumentTypeEnum.OTHER.ordinal()] = 4;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$[DocumentTypeEnum.DRIVER_LICENSE.ordinal()] = 5;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.PASSPORT.ordinal()] = 1;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$$[DocumentTypeEnum.RESIDENCE_PERMIT.ordinal()] = 2;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$$[DocumentTypeEnum.ID_CARD.ordinal()] = 3;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$$[DocumentTypeEnum.OTHER.ordinal()] = 4;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$$[DocumentTypeEnum.DRIVER_LICENSE.ordinal()] = 5;
		($SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$$$ = new int[DocumentTypeEnum.values().length])[DocumentTypeEnum.PASSPORT.ordinal()] = 1;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$$$[DocumentTypeEnum.RESIDENCE_PERMIT.ordinal()] = 2;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$$$[DocumentTypeEnum.ID_CARD.ordinal()] = 3;
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$$$[DocumentTypeEnum.OTHER.ordinal()] = 4;
		// Last write of the block. Once it completes, no table holds a number above 5, and in
		// every table the highest value equals the count of constants that table covers.
		DocumentTypeSwitchMap.$SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$$$$$$$$$$$$$$$[DocumentTypeEnum.DRIVER_LICENSE.ordinal()] = 5;
	}
}
